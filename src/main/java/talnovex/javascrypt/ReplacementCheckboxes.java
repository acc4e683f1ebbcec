/*
 * Panel that lists every function name and every variable name as a checkbox. A box starts checked
 * when its name is in the matching selected set, and the heading says checked names are not to be
 * replaced. The boxes are kept in funCBs and varCBs in the order they were added, so
 * getSelectedFunctions and getSelectedVariables return the checked texts in display order. A text
 * field at the bottom holds the maximum line length, which getMaxLineLength reads back.
 */
package talnovex.javascrypt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class ReplacementCheckboxes extends JPanel {
	
	JTextField maxLineLengthTextField = new JTextField ("",5);
	/**
	 * These hold exactly the boxes added to the panels, and getSelectedTexts casts every element
	 * to JCheckBox.
	 */
	Vector varCBs;
	Vector funCBs;

  public ReplacementCheckboxes (HashSet allVars, HashSet allFuns, HashSet selectedVars, HashSet selectedFuns, int maxLineLength) {
		
  	// functions:
  	Insets margin = new Insets(0,0,0,0);
  	Iterator iter;  
  	funCBs = new Vector();
  	JPanel funPanel = new JPanel();
  	// The title shows the total count, so 12 names give "Functions [12]"; a GridLayout with 0 rows
  	// fills six columns and adds rows as needed.
  	funPanel.setBorder(BorderFactory.createTitledBorder("Functions ["+allFuns.size()+"]"));
    // GridLayout (int rowCount, int colCount, int hgap, int vgap)  
  	funPanel.setLayout(new GridLayout(0,6,0,0));
  	
  	String fun;
  	// HashSet iteration order is unspecified, so the grid order need not be alphabetical.
  	iter= allFuns.iterator();
  	while (iter.hasNext()) {
  		fun = (String)iter.next();
  		
  		JCheckBox checkBox = new JCheckBox (fun, selectedFuns.contains(fun));
  		checkBox.setFont(new Font(null,Font.PLAIN,10));
  		checkBox.setMargin(margin);
  		
  		// JCheckBox(String text, boolean selected) 
  		funPanel.add(checkBox);
  		funCBs.add(checkBox);
  	}
  	
  	
  	// variables:
  	JPanel varPanel = new JPanel();
  	varCBs = new Vector();
  	varPanel.setBorder(BorderFactory.createTitledBorder("Variables ["+allVars.size()+"]"));
    varPanel.setLayout(new GridLayout(0,6,0,0));
    
    String var;
  	iter = allVars.iterator();
  	while (iter.hasNext()) {
  		var = (String)iter.next();
  		
  		JCheckBox checkBox = new JCheckBox (var, selectedVars.contains(var));
  		checkBox.setFont(new Font(null,Font.PLAIN,10));
  		checkBox.setMargin(margin);
  		
  		// JCheckBox(String text, boolean selected) 
  		varPanel.add(checkBox);
  		varCBs.add(checkBox);
  	}
		
  	this.setLayout(new BorderLayout());
  	JSplitPane splitPane = new JSplitPane (JSplitPane.VERTICAL_SPLIT,new JScrollPane(funPanel), new JScrollPane(varPanel));
  	this.add(new JLabel("Don`t replace the following ..."), BorderLayout.NORTH);
  	// The divider sits 125 pixels below the top, which gives the function pane that height; each
  	// pane scrolls on its own.
  	splitPane.setDividerLocation(125);
  	this.add(splitPane, BorderLayout.CENTER);
  	
  	maxLineLengthTextField.setText(""+maxLineLength);
  	JPanel panSouth = new JPanel();
  	panSouth.setLayout(new FlowLayout(FlowLayout.LEFT));
  	panSouth.add(new JLabel("Maximum Line-Length >=40 (in chars):"));
  	panSouth.add(maxLineLengthTextField);
  	this.add(panSouth, BorderLayout.SOUTH);
  }
  
  
  public Vector getSelectedFunctions  () {
  	return getSelectedTexts (funCBs);
  }
  
  
  public Vector getSelectedVariables  () {
  	return getSelectedTexts (varCBs);
  }
  
  public Vector getSelectedTexts  (Vector v) {
  	
  	Vector result = new Vector ();
  	Enumeration e = v.elements();
  	while (e.hasMoreElements()) {
  		JCheckBox checkBox = (JCheckBox)e.nextElement();
  		if (checkBox.isSelected()) result.add(checkBox.getText()); 
  	}
  	
  	return result;
  }
  
  
	/**
	 * Empty, spaced or non-numeric text throws NumberFormatException; any integer is returned as
	 * typed, even one below the 40 named in the label.
	 */
	public int getMaxLineLength () {
		String txt = maxLineLengthTextField.getText();
		return Integer.parseInt(txt);
	}
	
	
  /**
   * The size is fixed at 700 by 400 whatever the number of names, and the scroll panes take up any
   * overflow.
   */
  public Dimension getPreferredSize () {
    return new Dimension (700, 400);
  }
}
