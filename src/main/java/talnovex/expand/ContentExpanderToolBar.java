/*
 * Adds four editor controls to a toolbar and a menu: reload the expansion tables, insert an image
 * file, convert image text to images, and convert images back to text. Each control is stored in
 * buttonActions with an action code. The single actionPerformed looks up the code of the event
 * source, dispatches to the matching method, then hands caret and focus back to the text pane of
 * TalnoVex.editorTabs. insertImage uses one shared file chooser, whose accessory panel shows a
 * scaled preview that a property listener refreshes whenever the selected file changes.
 * updateButtonsEnabled sets every registered control to the same enabled state, depending on
 * whether a tab is open.
 */
package talnovex.expand;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import talnovex.EditorTabs;
import talnovex.TalnoVex;
import talnovex.filefilter.PictureFileFilter;
import talnovex.resources.ResourceLoader;
import talnovex.undoredo.EditHistory;

public class ContentExpanderToolBar implements ActionListener {

	/**
	 * Action codes stored per control in buttonActions; actionPerformed and updateButtonsEnabled
	 * switch on them, so each value must stay distinct.
	 */
	private final int RELOAD_ACTION        = 1;
	private final int TXT_TO_IMG_ACTION    = 2;
	private final int IMG_TO_TXT_ACTION    = 3;
	private final int INSERT_IMAGE_ACTION  = 4;


	/**
	 * Maps each registered control (JButton or JMenuItem) to its Integer action code; one code can
	 * have several keys, e.g. RELOAD_ACTION has both a toolbar button and a menu item.
	 */
	private Hashtable buttonActions;

	/**
	 * One chooser is reused by every insertImage call; it first opens in the working directory
	 * ".".
	 */
	private JFileChooser fileChooser = new JFileChooser(".");
	/**
	 * Must stay above previewPanel: field initializers run in textual order and the PreviewPanel
	 * constructor reads toolBar.imagePreviewer, so swapping the two lines would make it add a null
	 * child.
	 */
	private ImagePreviewer imagePreviewer = new ImagePreviewer();
	private PreviewPanel previewPanel = new PreviewPanel(this);
	/**
	 * Shared by all four toolbar buttons so their icons sit without extra margin.
	 */
	private final Insets zeroInsets = new Insets(0, 0, 0, 0);

	
	public ContentExpanderToolBar() {
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.addChoosableFileFilter(new PictureFileFilter());
		fileChooser.setAccessory(previewPanel);
		// Reacts only to SELECTED_FILE_CHANGED_PROPERTY events; other chooser property changes
		// fall through untouched.
		fileChooser.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {    // Anonymer Inner-Class
				if (e.getPropertyName().equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {
					File selectedFile = (File)e.getNewValue();
					if (selectedFile == null) return;    /* nix geändert */
					String fileName = selectedFile.getPath();
					String extension = null;
					// Example: "/pics/a.PNG" gives extension "png"; "/pics/a." has its dot at the
					// last index, so extension stays null and no preview is loaded.
					int pointPos = fileName.lastIndexOf('.');
					if (pointPos > 0 && pointPos < fileName.length()-1)    // nicht "." am Anfang oder Ende ok
						extension = fileName.substring(pointPos+1).toLowerCase();
					// Because the extension was lowercased, ".JPG" previews too; any other
					// extension, such as "jpeg", loads nothing and leaves the previous preview on
					// screen.
					if (extension != null && (extension.equals("gif") || extension.equals("jpg") || extension.equals("png") || extension.equals("bmp")))
						imagePreviewer.loadPreview(selectedFile);
				}
			}
		});
		buttonActions = new Hashtable();
	}


	
	/**
	 * Buttons are added in the order reload, insert image, TXT -> IMG, IMG -> TXT. Each button is
	 * registered right after it is added, so actionPerformed can find its code. Calling this twice
	 * adds and registers a second set.
	 */
	public void addToolBarButtons(Container toolBar) {
		JButton reloadButton = new JButton(ResourceLoader.loadIcon("EXPreload.gif"));
		reloadButton.setToolTipText("Reload Expand-Tables");
		reloadButton.addActionListener(this);
		reloadButton.setMargin(zeroInsets);
		toolBar.add(reloadButton);
		registerAction(reloadButton, RELOAD_ACTION);

		JButton insertImageButton = new JButton(ResourceLoader.loadIcon("insertimg.gif"));
		insertImageButton.setToolTipText("Insert Image");
		insertImageButton.addActionListener(this);
		insertImageButton.setMargin(zeroInsets);
		toolBar.add(insertImageButton);
		registerAction(insertImageButton, INSERT_IMAGE_ACTION);

		JButton txtToImgButton = new JButton(ResourceLoader.loadIcon("txt2img.gif"));
		txtToImgButton.setToolTipText("TXT -> IMG");
		txtToImgButton.addActionListener(this);
		txtToImgButton.setMargin(zeroInsets);
		toolBar.add(txtToImgButton);
		registerAction(txtToImgButton, TXT_TO_IMG_ACTION);

		JButton imgToTxtButton = new JButton(ResourceLoader.loadIcon("img2txt.gif"));
		imgToTxtButton.setToolTipText("IMG -> TXT");
		imgToTxtButton.addActionListener(this);
		imgToTxtButton.setMargin(zeroInsets);
		toolBar.add(imgToTxtButton);
		registerAction(imgToTxtButton, IMG_TO_TXT_ACTION);
	}



	/**
	 * Menu counterpart of addToolBarButtons; the items use the same action codes, so a menu item
	 * and its button run the same method.
	 */
	public void addMenuItems(JMenu menu) {
		JMenuItem reloadItem = new JMenuItem("Reload Expand files");
		menu.add(reloadItem);
		reloadItem.addActionListener(this);
		registerAction(reloadItem, RELOAD_ACTION);

		JMenuItem insertImageItem = new JMenuItem("Insert Image...");
		menu.add(insertImageItem);
		insertImageItem.addActionListener(this);
		registerAction(insertImageItem, INSERT_IMAGE_ACTION);

		JMenuItem txtToImgItem = new JMenuItem("TXT -> IMG");
		menu.add(txtToImgItem);
		txtToImgItem.addActionListener(this);
		registerAction(txtToImgItem, TXT_TO_IMG_ACTION);

		JMenuItem imgToTxtItem = new JMenuItem("IMG -> TXT");
		menu.add(imgToTxtItem);
		imgToTxtItem.addActionListener(this);
		registerAction(imgToTxtItem, IMG_TO_TXT_ACTION);
	}



	/**
	 * The code is boxed because Hashtable holds objects; registering the same component again
	 * replaces its earlier code.
	 */
	private final void registerAction(JComponent button, int actionType) {
		buttonActions.put(button, new Integer(actionType));
	}



	/**
	 * The source must have been registered through registerAction, because the switch unboxes the
	 * code looked up for it.
	 */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		switch (((Integer)buttonActions.get(src)).intValue()) {
			case RELOAD_ACTION :
				reloadTables();
				break;
			case TXT_TO_IMG_ACTION :
				convertTxtToImg();
				break;
			case IMG_TO_TXT_ACTION :
				convertImgToTxt();
				break;
			case INSERT_IMAGE_ACTION :
				insertImage();
				break;
			default:
				JOptionPane.showMessageDialog(
					TalnoVex.getFrame(),
					"Error: actionPerformed");
		}

		// Runs after every branch, the error dialog included, so focus leaves the clicked button
		// and returns to the text pane.
		TalnoVex.editorTabs.resetCaretAttributes();
		TalnoVex.editorTabs.focusTextPane();
	}


	public void reloadTables() {
		TalnoVex.editorTabs.getContentExpander().loadTables();
	}


	public void insertImage() {
		// Nothing happens unless the user approves a selection.
		if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			// isFile is false for directories and for paths that do not exist.
			if (!file.isFile()) {
				JOptionPane.showMessageDialog(TalnoVex.getFrame(),
					"File ist not a FILE!\n\nNo image loaded!");
				return;
			}
			// Backslashes become forward slashes, e.g. "C:\pics\a.gif" becomes "C:/pics/a.gif",
			// before the path is handed to insertImage with an empty second argument.
			String imgFile = file.getAbsolutePath().replace('\\', '/');
			EditHistory undoManager = TalnoVex.editorTabs.getUndoManager();
			// The insertion is bracketed by beginGroup and endGroup on the tabs' EditHistory; keep
			// the two calls paired.
			undoManager.beginGroup();
			TalnoVex.editorTabs.getDocumentSpecials().insertImage(imgFile, "");
			undoManager.endGroup();
		}
	}


	public void convertTxtToImg() {
		TalnoVex.editorTabs.getDocumentSpecials().imgTextToImages();
	}

	/**
	 * Passes false to imagesToImgTagDocument.
	 */
	public void convertImgToTxt() {
		TalnoVex.editorTabs.getDocumentSpecials().imagesToImgTagDocument(false);
	}


	/**
	 * With no tab open (currentIndex < 0) every registered control is disabled, otherwise every
	 * one is enabled. All four codes get the same state, so the switch only skips keys with some
	 * other code.
	 */
	public void updateButtonsEnabled() {
		if (EditorTabs.currentIndex < 0) {
			for (Enumeration e1 = buttonActions.keys(); e1.hasMoreElements(); ) {
				JComponent button = (JComponent)e1.nextElement();
				switch (((Integer)buttonActions.get(button)).intValue()) {
					case RELOAD_ACTION :
						button.setEnabled(false);
						break;
					case TXT_TO_IMG_ACTION :
						button.setEnabled(false);
						break;
					case IMG_TO_TXT_ACTION :
						button.setEnabled(false);
						break;
					case INSERT_IMAGE_ACTION :
						button.setEnabled(false);
						break;
				}
			}
		}
		else {
			for (Enumeration e1 = buttonActions.keys(); e1.hasMoreElements(); ) {
				JComponent button = (JComponent)e1.nextElement();
				switch (((Integer)buttonActions.get(button)).intValue()) {
					case RELOAD_ACTION :
						button.setEnabled(true);
						break;
					case TXT_TO_IMG_ACTION :
						button.setEnabled(true);
						break;
					case IMG_TO_TXT_ACTION :
						button.setEnabled(true);
						break;
					case INSERT_IMAGE_ACTION :
						button.setEnabled(true);
						break;
				}
			}
		}
	}



	/**
	 * Accessory panel for the file chooser: a titled etched box with a preferred width of 150
	 * pixels (its height of 0 is left to the chooser's layout), a caption on top and the image
	 * previewer filling the centre.
	 */
	static class PreviewPanel extends JPanel {

		/**
		 * Read only in the constructor, to reach the owner's imagePreviewer.
		 */
		final ContentExpanderToolBar toolBar;


		public PreviewPanel(ContentExpanderToolBar toolBar) {
			this.toolBar = toolBar;
			JLabel previewLabel = new JLabel("Image Previewer", SwingConstants.CENTER);
			setPreferredSize(new Dimension(150,0));
			setBorder(BorderFactory.createEtchedBorder());
			setLayout(new BorderLayout());
			previewLabel.setBorder(BorderFactory.createEtchedBorder());
			add(previewLabel, BorderLayout.NORTH);
			add(toolBar.imagePreviewer, BorderLayout.CENTER);
		}

	}





}// ContentExpanderToolBar
