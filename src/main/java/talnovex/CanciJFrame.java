/*
 * Runs a waiting animation in a frame: eight sprite images wander between random points while the
 * frame shows a title, a "Move mouse to enter..." prompt and a percentage derived from the public
 * counter. animate must be the first call; it runs initialize, then steps the sprite and repaints
 * every delaytime milliseconds on the calling thread until stop becomes true, and finally removes
 * the mouse-motion EventWatchdog that initialize registered.
 */
package talnovex;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Random;

import javax.swing.JFrame;

import talnovex.resources.ResourceLoader;

public class CanciJFrame extends JFrame
{
		/**
		 * Volatile so that a value set by requestStop on another thread is seen by the animation
		 * loop.
		 */
		public  volatile boolean stop;
		public  int         counter;

		/**
		 * Stays false until initialize has loaded the images and placed the sprite, so paint only
		 * does the plain frame painting before that.
		 */
		private boolean     ready;
		private Toolkit     toolkit;

		private Image       img[];
		/**
		 * Base index of the image pair for the current direction: 0 right, 2 left, 4 down, 6 up;
		 * toggle (0 or 1) picks the frame within the pair.
		 */
		private int         canciNr;
		private int         toggle=0;
		private int         canciX,canciY;
		private int         deltaX,deltaY;
		private int         destX,destY;
		private Random      random=new Random();

		private EventWatchdog listener;


		private int maxCounter=200;

		Image           dbImage;
		Graphics        dbGraphics;

		Image           bgImage;
		Graphics        bgGraphics;

		int  delaytime  =150;

		public CanciJFrame()
		{
			ready=false;
		}

		private void initialize()
		{
			ResourceLoader.setToolkit(this);
			toolkit=getToolkit();


			listener=new EventWatchdog(this);

			img=new Image[8];
			for (int i=0;i<=3;i++)
				{
					for (int j=0;j<=1;j++)
						{
							img[j+2*i]=ResourceLoader.loadImage("canci/krebs"+i+j+".gif");
						}
				}

			canciNr=0;
			// The first random point becomes the start position and the second becomes the first
			// target.
			pickDestination();
			canciX=destX;
			canciY=destY;
			pickDestination();

			counter=maxCounter;

			toolkit.addAWTEventListener(listener,AWTEvent.MOUSE_MOTION_EVENT_MASK);


			ready=true;
		}

		public void update(Graphics g)
		{
			paint(g);
		}

		public void paint(Graphics g)
		{
			if (!ready || stop)
			{
				super.paint(g);
				return;
			}
				g.setFont(new Font("Serif",Font.BOLD,36));
				g.setColor(new Color(0,0,0));
				g.drawString("TalnoVex",20,70);
				g.setColor(new Color(255,255,255));
				g.drawString("TalnoVex",18,68);

				int x=10;
				int y=400;

				g.setColor(Color.white);
				g.fillRect(x,y-20,64,25);

				g.setFont(new Font("Serif",Font.PLAIN,12));
				g.setColor(Color.red);
				g.drawString("Move mouse to enter...",x,y-27);

				g.setColor(Color.black);
				g.drawRect(x,y-20,64,25);

				// progress in percent, right-aligned to four characters
				g.setFont(new Font("Monospaced",Font.BOLD,20));
				g.setColor(new Color(0,0,0));
				// With maxCounter 200 the divisor is 2, so counter 200 shows 0%, 100 shows 50% and
				// 0 shows 100%.
				int v=100-counter/(maxCounter/100);
				String s=v+"%";
				while (s.length()<4) s=" "+s;
				g.drawString(s,x+5,y);

				// only repaint the area around the sprite
				g.setClip(canciX-5,canciY-5,70,70);
				super.paint(g);
				g.drawImage(img[canciNr+toggle],canciX,canciY,this);
			}

		public void animate()
		{
			initialize();

			while(!stop)
				{
					// step three pixels towards the destination and pick the sprite by direction
					deltaX=destX-canciX;
					// Example: a gap of 10 gives a step of 3, a gap of 2 gives 0, and a gap of -7
					// gives -3.
					if (Math.abs(deltaX)<3) deltaX=0;
					if (deltaX<0) deltaX=-3;
					if (deltaX>0) deltaX= 3;
					deltaY=destY-canciY;
					if (Math.abs(deltaY)<3) deltaY=0;
					if (deltaY<0) deltaY=-3;
					if (deltaY>0) deltaY= 3;

					canciX+=deltaX;
					canciY+=deltaY;

					// The horizontal checks come last, so diagonal movement shows the left or
					// right sprite; with no movement the previous direction stays.
					if (deltaY>0) canciNr=4;
					if (deltaY<0) canciNr=6;
					if (deltaX>0) canciNr=0;
					if (deltaX<0) canciNr=2;

					// Steps stop once a gap is under 3, so the remaining gap always drops under 5
					// and a new target is picked.
					if (Math.abs(canciX-destX)<5 && Math.abs(canciY-destY)<5 )
						{
						pickDestination();
						}

					if (toggle==0) toggle=1; else toggle=0;
					repaint();
					try {  Thread.sleep(delaytime); } catch (InterruptedException e) { }
				}
			stop=true;

			toolkit.removeAWTEventListener(listener);

			repaint();
		}

		private void pickDestination()
		{
			Rectangle r=this.getBounds();
			// The minimum of 10 keeps the bound passed to nextInt positive even in a tiny frame.
			int w=r.width-60;
			if (w<10) w=10;
			int h=r.height-60;
			if (h<10) h=10;
			destX=random.nextInt(w);
			destY=random.nextInt(h);
		}

		public void requestStop()
		{
			stop=true;
		}
}
