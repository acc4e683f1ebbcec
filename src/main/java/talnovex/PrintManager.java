/*
 * Prints the editor's text page by page through an AWT PrintJob and previews the pages in tabs.
 * The constructor copies the main pane's styled document into a private text pane and opens the
 * print dialog. If a job was granted, it builds a window with Exit, Print and page-size buttons,
 * and generatePages then splits the copy at measured line positions into one read-only JTextPane
 * per page. print paints those panes onto consecutive job pages, and exit ends the job and
 * disposes the window. pages and the tabs line up by index.
 */
package talnovex;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

import talnovex.clipboard.StyleClipboard;

public class PrintManager extends JFrame
{


	private StyleClipboard sc = new StyleClipboard();

	private PrintJob pj;
	private int w,h;

	private int bTop    = 30;
	private int bLeft   = 50;
	private int bBottom = 70;
	private int bRight  = 40;
	private Insets border = new Insets(bTop,bLeft,bBottom,bRight);

	private JPanel pagePreview;
	private JTabbedPane tabbedPane;
	private Vector pages;

	private javax.swing.JTextPane textPane;
	private javax.swing.text.StyledDocument doc;

	private javax.swing.text.SimpleAttributeSet parAttr;



	public PrintManager(JTextPane mainPane, SimpleAttributeSet parAttr)
	{
		log("PrintManager started.");

		this.textPane = new JTextPane();
		this.doc = (StyledDocument)textPane.getDocument();

			StyledDocument mainDocument = (StyledDocument)mainPane.getDocument();
		// Copying through the style clipboard lets pagination and splitting work on a separate
		// document rather than on the editor's own.
		sc.copy(mainDocument,0,mainDocument.getLength());
		sc.paste(doc,0);		

		this.parAttr = parAttr;
		if(parAttr != null)
		{
			// Applied before measuring so that line breaks, and therefore page breaks, reflect
			// these paragraph attributes.
			doc.setParagraphAttributes( 0,doc.getLength(),parAttr,false);
		}


		// Without a print job no window is built; exit only disposes the frame.
		if( !openPrintJob() )
		{
			log("Printing aborted.");
			exit();
			return;
		}

		setTitle("PrintManager V1.01 by Alex Sample");


		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());

		JPanel pr = new JPanel();
		pr.setLayout(new FlowLayout(FlowLayout.LEFT));
		JButton exitBut = new JButton("Exit");
		exitBut.setBorder(BorderFactory.createEtchedBorder());
		exitBut.addActionListener(new ActionListener()  { public void actionPerformed(ActionEvent e) { exit(); } });
		pr.add(exitBut);
		JButton printBut = new JButton("Print");
		printBut.setBorder(BorderFactory.createEtchedBorder());
		printBut.addActionListener(new ActionListener()  { public void actionPerformed(ActionEvent e) { print(); } });
		pr.add(printBut);
		JButton spBut = new JButton("Page Dimensions -> ToolTips");
		spBut.setBorder(BorderFactory.createEtchedBorder());
		spBut.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{

					// Tab i matches page i because generatePages removes the measuring tab before
					// adding one tab per page.
					for(int i=0; i<pages.size(); i++)
					{
						JTextPane jtp = (JTextPane)pages.elementAt(i);
						String tip = jtp.getWidth()+"x"+jtp.getHeight();
						tabbedPane.setToolTipTextAt(i, tip);
					}


				}
			});
		pr.add(spBut);
		JLabel lcd = new JLabel("Printer: "+w+"x"+h);
		lcd.setBorder(BorderFactory.createEtchedBorder());
		pr.add(lcd);

		cp.add(pr,"North");

		addWindowListener(new WindowAdapter()  {   public void windowClosing(WindowEvent e) {	exit();	} });

		pagePreview = new JPanel();
		pagePreview.setLayout(new BorderLayout());

		cp.add(pagePreview,"Center");
		setBounds(40,40,w+16, 450 );

		tabbedPane = new JTabbedPane(SwingConstants.TOP);
		pagePreview.add(tabbedPane,"Center");


		// Shown before generatePages because modelToView only yields positions once the pane is
		// laid out at a real size; a null result stops pagination.
		setVisible(true);

		generatePages();

		setBounds(40,40,w+31, 450 );

		validate();
	}

	public boolean openPrintJob()
	{

		pj = getToolkit().getPrintJob(this, "PrintManager", null);

		if(pj != null)
		{
			Dimension d=pj.getPageDimension();
			w=d.width; h=d.height;

			return true;
		}

		else return false;
	}


	public void exit()
	{
		if(pj!=null)
			pj.end();
		this.dispose();
		log("PrintManager exited.");
	}


	public void print()
	{
		if (pj == null)
		{
			javax.swing.JOptionPane.showMessageDialog(TalnoVex.getFrame(), "PrintJob = null !!!\nCan't print !");
			return;
		}
		if (pj != null)
		{
			log("Printing ("+pages.size()+" pages):");


			Enumeration e = pages.elements();
			int i = 0;
			while(e.hasMoreElements())
			{
				log("  Page "+(++i));
				JTextPane jtp = (JTextPane)e.nextElement();

				// Each getGraphics call starts a new printer page, and disposing the Graphics
				// sends that page; a null Graphics skips the page.
				Graphics g = pj.getGraphics();
				if (g != null)
				{
					jtp.paint(g);
					g.dispose();
				}
			}


			log("end of print.");
		}
	}






	private void generatePages()
	{
		int startCharPos;
		int endCharPos;
	Rectangle r;

		pages = new Vector();

		log("Generate Pages");


		// Measured with the same margins the page panes use, so the measured positions match the
		// page layout.
		textPane.setMargin(border);
		tabbedPane.add("All",new JScrollPane(textPane));

		validate();
log("width="+textPane.getWidth());




	int pagebreakIndex = doc.getLength();

	Vector pb = new Vector();


	int pos;
	int vh = -1;
	int limitY = h-bBottom;

	int pagecount = 0;

	// a page break is placed where a new line starts that reaches below the current page's limit
	for(pos=0; pos<pagebreakIndex; pos++)
	{
		r = null;
		try {  r = textPane.modelToView(pos);  }
		catch (BadLocationException b) {	b.printStackTrace(); return; }

		if (r == null)	{ log("  r=null!");	return;		}

		// An x that falls below the previous x marks the first character of a new visual line.
		// Such a line starts a page when its bottom passes limitY. Example with h 792: limitY
		// starts at 722, and a line at y 710 with height 16 reaches 726 and breaks. limitY then
		// becomes 710+792-70-30 = 1402. vh starts at -1, so position 0 never breaks.
		if (r.x < vh && r.y+r.height > limitY)
		{
			limitY = r.y + h - bBottom - bTop;
			pb.add(new Integer(pos));
			pagecount++;
		}
		vh = r.x;

	}

	// The document length closes the last page, so an empty document still yields one page.
	pb.add(new Integer(pagebreakIndex));

	log("  # of Pages: "+pb.size());


	// Removes the measuring tab; textPane and doc remain the source for copying.
	tabbedPane.removeAll();

	startCharPos=0;	int endOffset=0;


	Enumeration e = pb.elements();
	int i = 1;
	while(e.hasMoreElements())
	{
		log("  Page "+(i++));
		JTextPane aktJTP = new JTextPane();
		StyledDocument aktDoc = (StyledDocument)aktJTP.getDocument();
		aktJTP.setEditable(false);
		aktJTP.setMargin(border);

		tabbedPane.add("Page "+(i-1),new JScrollPane(aktJTP) );
		pages.add(aktJTP);

		endCharPos=((Integer)e.nextElement()).intValue();

		// The previous and current break positions go to the style clipboard, and the result is
		// pasted at the start of the page's own document.
		sc.copy(doc,startCharPos,endCharPos);
		sc.paste(aktDoc,0);


		// Reapplied so each page uses the paragraph attributes that were in effect when the breaks
		// were measured.
		if (parAttr != null)	 aktDoc.setParagraphAttributes(0, aktDoc.getLength(), parAttr,false);

		// The entry equal to the document length is always last, so this ends the loop after the
		// final page.
		if (endCharPos == pagebreakIndex) break;
		startCharPos=endCharPos;
	}


	log("-> Pages ready to print.");

	Runtime r1 = Runtime.getRuntime();
	log("Total Memory: "+r1.totalMemory());
	log("Free Memory:  "+r1.freeMemory());
	}




	private void log(String l)
	{
		System.out.println(l);
	}
}
