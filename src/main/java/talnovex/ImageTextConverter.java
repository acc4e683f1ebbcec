package talnovex;

import java.awt.Color;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import talnovex.clipboard.StyleClipboard;
import talnovex.undoredo.EditHistory;

// =========================================================================
/**
 * converts images inside text to image-url-strings or vice versa
 */
public class ImageTextConverter {
    /** converts all &lt;img src="..."&gt; tags of existing files to real
     * image-objects within the document*/
    public void imgTextToImages() {
        // get some frequently needed variables to local scope
        File directory = new File( TalnoVex.editorTabs.getDirectory() );
        StyledDocument doc = TalnoVex.editorTabs.getDocument();
        JTextPane textPane = TalnoVex.editorTabs.getTextPane();
        String docStr="";
        int docLen = 0;
        try {
            docLen = doc.getLength();
            docStr = doc.getText(0, docLen);
        } catch (BadLocationException ex) {
            TalnoVex.editorTabs.reportException( ex );
        }
        String docLower = docStr.toLowerCase();
        String alphaNum = "[\\w/:\\.\\-ÄÖÜäöü ]+"; // chars allowed within img-url-string
        String rexp = "<img[ ]+src[ ]*=[ ]*\""+alphaNum+"\"[^\n>]*>"; // "<img  src =  \"" + URL +"\" *>"
        // init loop
        int pos, start, end;
        int newLines=0;
        pos = docLen;
        DocumentChangeHandler dcl = TalnoVex.editorTabs.getDocumentListener();
        dcl.setEnabled( false );
        EditHistory history = TalnoVex.editorTabs.getUndoManager();
        history.beginGroup(); // for undo
        while( true ){ // search in reversed order from end to start of document
            // The search runs backwards so that replacing a tag by a one-character image does not
            // shift the offsets of tags still to be visited.
            pos = docLower.lastIndexOf("<img ", pos );
            // The closing bracket is searched from pos; if pos is -1 the search starts at 0, so
            // the pos check below must also be tested.
            end = docStr.indexOf(">",pos)+1; // find ending pattern
            if (pos < 0 || end <= 0){
                break;
            }
            String s = docStr.substring(pos,end); // get image-tag with original case-sensitivity
            if (s.toLowerCase().matches(rexp)){// check if it is an image-tag, if so:
                // replace image-tag by awt-image
                start = s.indexOf("\"");
                int quoteEnd = s.indexOf("\"",start+1);
                String fileName = s.substring(start+1,quoteEnd); // isolate url-string
                // Whatever follows the closing quote up to the final '>' is kept as the image's
                // extra attributes, e.g. ' alt="x"' for '<img src="a.png" alt="x">'.
                String imgLabel = s.substring(quoteEnd+1,s.length()-1);
                try {
                    if (!( new File( fileName ) ).isAbsolute()){
                        // relative names are resolved against the document's directory
                        fileName = new File(directory,fileName).getCanonicalPath();
                    }
                    // Backslashes become forward slashes so that relativePath can compare paths
                    // split on '/'.
                    fileName = fileName.replace('\\','/');
                } catch (IOException ex) {
                    TalnoVex.editorTabs.reportException( ex );
                    // Leaving the loop still ends the group and enables the document listener.
                    break;
                }
                if (new File(fileName).exists()){
                    // and if so, replace it by the real image:
                    textPane.setCaretPosition(pos);
                    textPane.moveCaretPosition(end);
                    insertImage(fileName,imgLabel);
                }
            } // end: if (s.toLowerCase(). ...
            // Stepping one back lets lastIndexOf skip the tag just visited.
            pos--;
        } // end: while (true) ...
        history.endGroup();
        dcl.setEnabled( true );
    }

    /** inserts an image into the textPane at the caret-position
     * @param fileName  name of file to load as image
     * @param extraAttributes  additional attributes*/
    public void insertImage(String fileName, String extraAttributes ) {
        // get some frequently needed variables to local scope
        StyledDocument doc = TalnoVex.editorTabs.getDocument();
        JTextPane textPane = TalnoVex.editorTabs.getTextPane();
        //
        int selectionStart1 = textPane.getSelectionStart();
        int selectionEnd1 = textPane.getSelectionEnd();
        int insertionM = selectionStart1;
        // The lower end of the selection is where the icon lands.
        if (selectionStart1 > selectionEnd1){
            insertionM = selectionEnd1;
        }
        AttributeSet as = doc.getCharacterElement(insertionM).getAttributes();
        SimpleAttributeSet asCopy = new SimpleAttributeSet ( as );

        textPane.insertIcon(new DocumentImage( fileName, extraAttributes, -1, -1));
        // The icon character takes the attributes of the character that was at the insertion
        // point, keeping its surrounding style.
        doc.setCharacterAttributes(insertionM, 1, asCopy, false);
    }


    /** converts all images to img-tags whose urls are relative to the
     * writing document's file.
     * <br>If <b>writeToDisk</b> is false, the shown document is changed in
     * place; otherwise a converted copy is returned if the document contains
     * images.
     * @param writeToDisk boolean
     * @return StyledDocument the converted document*/
    public StyledDocument imagesToImgTagDocument( boolean writeToDisk ) {
        // get some frequently needed variables to local scope
        StyledDocument doc = TalnoVex.editorTabs.getDocument();
        String writingFilePath = TalnoVex.editorTabs.getFilePath().replace('\\','/');
        StyledDocument newDoc = null;
        Object obj = null;
        int pos = doc.getLength();
        String fileName;
        JTextPane tlp = null;
        boolean imgFound = false;
        boolean highlightFileLinks = false;
        DocumentChangeHandler dcl = TalnoVex.editorTabs.getDocumentListener();
        EditHistory h = TalnoVex.editorTabs.getUndoManager();
        if (!writeToDisk){
            newDoc = TalnoVex.editorTabs.getDocument();
            tlp = TalnoVex.editorTabs.getTextPane();
            // With writeToDisk false, imgFound is already true, so the shown document itself is
            // edited and returned.
            imgFound = true; // edit the shown document in place
            dcl.setEnabled( false );
            h.beginGroup(); // for undo
        }
        while( true ){ // search in reversed order from end to start of document
            if (pos<0){
                break;
            }
            obj = doc.getCharacterElement(pos).getAttributes().getAttribute(StyleConstants.CharacterConstants.IconAttribute);
            if (obj!=null && obj instanceof DocumentImage){
                if (!imgFound){
                    tlp = new JTextPane();
                    newDoc = (StyledDocument) tlp.getDocument();
                    StyleClipboard stc = new StyleClipboard();
                    // The copy is made only on the first image found, so a document without images
                    // is returned unchanged and uncopied.
                    stc.copy(doc,0,doc.getLength()); // then copy into StyleClipboard
                    stc.paste(newDoc, 0); // copies text and styles into the new document
                    imgFound = true;
                }
                DocumentImage di = (DocumentImage)obj;
                fileName = relativePath(writingFilePath, di.getFilename());
                tlp.setCaretPosition(pos);
                // Each image occupies one character, which is replaced by its tag text.
                tlp.moveCaretPosition(pos+1);
                tlp.replaceSelection("<img src=\""+fileName+"\""+di.getExtraAttributes()+">");
                highlightFileLinks = true;
            }
            pos--;
        }
        if (!writeToDisk){
            if (highlightFileLinks)
                TalnoVex.editorTabs.getSyntaxHighlighter().highlightPlain(TalnoVex.editorTabs.getModeName(), newDoc);
            dcl.setEnabled( true );
            h.endGroup();
        }
        if (!imgFound)
            return doc;
        else {
            if (writeToDisk){
                TalnoVex.editorTabs.getSyntaxHighlighter().highlightPlain(TalnoVex.editorTabs.getModeName(), newDoc);
            }
            return newDoc;
        }
    }

    /** converts all images within this document to image-tags, ready to be
     * saved as html
     * @return String new result containing img-tags instead of real images*/
    public String imagesToImgText() {
        // get some frequently needed variables to local scope
        StyledDocument doc = TalnoVex.editorTabs.getDocument();
        StringBuffer sbImgText = null;
        try {
            sbImgText = new StringBuffer ( doc.getText(0, doc.getLength()) ); // the whole text of the document
        } catch (BadLocationException ex) {
            JOptionPane.showMessageDialog( TalnoVex.getFrame(), "Exception: imagesToImgtext(FileSession)");
            TalnoVex.editorTabs.reportException( ex );
            return null;
        }
        String writingFilePath = TalnoVex.editorTabs.getFilePath().replace('\\','/');
        Object obj = null;
        // Replacing back to front keeps the buffer offsets aligned with the document offsets for
        // positions not yet visited.
        for (int pos=doc.getLength(); pos>=0 ; pos-- ){ // search in reversed order from end to start of document
            obj = doc.getCharacterElement(pos).getAttributes().getAttribute(StyleConstants.CharacterConstants.IconAttribute);
            if (obj!=null && obj instanceof DocumentImage){
                DocumentImage di = (DocumentImage)obj;
                String fileName = relativePath(writingFilePath, di.getFilename());
                sbImgText.deleteCharAt(pos);
                sbImgText.insert(pos, "<img src=\""+fileName+"\""+di.getExtraAttributes()+">");
            }
        }
        return sbImgText.toString();
    }

    // helper function used by several functions to create a relative path from some absolute paths
    private String relativePath(String path1, String path2) {
        String relPath2 = "";
        int pos1 = 0;
        // Counts the common prefix of both paths, then backs up to the last '/' so that only whole
        // directory names count as shared.
        int folderLevel = Math.min( path1.length(), path2.length() );
        while( pos1<folderLevel && path1.charAt(pos1) == path2.charAt(pos1) ){
            pos1++;
        }
        // isolate path-part found to be equal:
        int slashPos = Math.min( path1.lastIndexOf("/", pos1),path2.lastIndexOf("/", pos1) );
        if (slashPos>=0)
            pos1 = slashPos+1;
        // With no shared directory the absolute path2 is returned unchanged.
        if (pos1==0){
            // nothing in common, so the absolute path is returned
            return path2;
        }

        // descend from this common position to the analyzed document and add "../" for every directory between
        path1 = path1.substring(pos1);
        path2 = path2.substring(pos1);
        int posD;
        pos1 = -1;
        while(true){ // search for any "/" ...
            // Each '/' left in path1 is one directory between the common root and the writing
            // file, and adds one "../"; e.g. path1 "/a/b/c.txt" and path2 "/a/img/x.png" give
            // "../img/x.png".
            posD = path1.indexOf("/", pos1+1);
            if (posD<0)
                break;
            relPath2 += "../"; // add indent for every directory-level in accumulating directory
            pos1 = posD;
        }
        // add everything from path2 that does not belong to path1
        relPath2 += path2;
        return relPath2;
    }

    /** shifts the red component of every color with an odd red-value down
     * by one.
     * @param doc StyledDocument*/
    public void shiftRedDown( StyledDocument doc ) {
        shiftRedChannel(doc,true);
    }

    /** shifts the red component of every color with an even red-value up
     * by one, cancelling out a previous shift-down
     * @param doc StyledDocument*/
    public void shiftRedUp( StyledDocument doc ) {
        shiftRedChannel(doc,false);
    }

    // shifts down OR up depending on <b>down</b> parameter !
    private void shiftRedChannel( StyledDocument doc, boolean down ) {
        // red-values whose parity equals skippedParity are skipped
        int skippedParity = 1;
        int deltaSign = 1;
        if (down){
            skippedParity = 0; // look explicitly for odd red-values to shift down
            deltaSign = -1;
        }
        int pos, start, end;
        int docLen = doc.getLength();
        pos = -1;
        // go through the document char by char:
        while(pos<docLen-1){
            // find the next character whose red-value has to be shifted
            SimpleAttributeSet asPrevious = null;
            do{
                // Advances until a character whose red parity has to change, or the end of the
                // document.
                pos++;
                Element charEl = doc.getCharacterElement(pos);
                asPrevious = new SimpleAttributeSet( charEl.getAttributes() );
            } while( pos<docLen &&
                   StyleConstants.getForeground(asPrevious).getRed()%2==skippedParity );

            if (pos>=docLen)
                break;

            start = pos;
            // find end of this color
            SimpleAttributeSet as = null;
            do{
                // Extends the run while the attributes stay identical, so a whole run is recolored
                // at once.
                pos++;
                Element charEl = doc.getCharacterElement(pos);
                as = new SimpleAttributeSet( charEl.getAttributes() );
            } while( pos<docLen &&
              as.isEqual( asPrevious ) );
            end = pos;

            // change color
            StyleConstants.setForeground( asPrevious, new Color(
              StyleConstants.getForeground(asPrevious).getRed()+deltaSign,
              StyleConstants.getForeground(asPrevious).getGreen(),
              StyleConstants.getForeground(asPrevious).getBlue()
            ) );

            // update colored area's color
            doc.setCharacterAttributes(start, end-start, asPrevious, true);
            // Resumes just before the run's end, so the next loop step begins at its first
            // unchanged character.
            pos = end-1;
        }
    }

    /** removes trailing space from all lines within this document*/
    public void trimTrailingWhitespace() {
        TalnoVex.editorTabs.getDocumentListener().setEnabled( false );
        EditHistory history = TalnoVex.editorTabs.getUndoManager();
        history.beginGroup(); // for undo

        int count = 0;

        StyledDocument doc = TalnoVex.editorTabs.getDocument();
        StringBuffer sbImgText = null;
        try {
            sbImgText = new StringBuffer ( doc.getText(0, doc.getLength()) ); // the whole text of the document
        } catch (BadLocationException ex) {
            TalnoVex.editorTabs.reportException( ex );
        }

        // search for tab and space backward (blanks holding an image are kept)
        int posStart, posEnd;
        // Walks lines from the end; removing trailing blanks from later lines does not shift the
        // positions of earlier lines.
        for (int pos=sbImgText.length()-1; pos>0; pos = posStart-1){
            posEnd = posStart = pos;
            // isolate backwards until \n
            while( true ) {
                if (posStart<=0){
                    break;
                }
                if (sbImgText.charAt(posStart)=='\t'){
                    posStart--;
                    continue;
                }
                // A space that carries an icon attribute is an image and is not removed.
                if (sbImgText.charAt(posStart)==' '
                && doc.getCharacterElement(posStart).getAttributes().getAttribute(StyleConstants.CharacterConstants.IconAttribute)==null){
                    posStart--;
                    continue;
                }
                break;
            }
            if (posStart+1 < posEnd+1){
                try {
                    doc.remove( posStart+1, posEnd + 1-(posStart+1) );
                    sbImgText.delete( posStart+1, posEnd+1 );
                    count += posEnd + 1-(posStart+1);
                } catch (BadLocationException ex) {
                    TalnoVex.editorTabs.reportException( ex );
                }
            }
            // Moves to the preceding newline, from which the next line is processed.
            while( posStart>0 && sbImgText.charAt( posStart )!='\n' ) {
                posStart--; // isolate backwards until \n
            }
        }
        // clear end of document, keeping a single trailing newline
        posStart = sbImgText.length()-1;
        posEnd = posStart;
        while( posStart>0 && sbImgText.charAt( posStart )=='\n' ) {
            posStart--; // isolate backwards until \n
        }
        // Keeps one newline after the last non-newline character; e.g. "ab\n\n\n" is trimmed to
        // "ab\n".
        posStart+=2;
        if (posStart < posEnd+1){
            try {
                doc.remove( posStart, posEnd + 1-posStart );
                sbImgText.delete( posStart, posEnd+1 );
                count += posEnd + 1-posStart;
            } catch (BadLocationException ex) {
                TalnoVex.editorTabs.reportException( ex );
            }
        }

        // Trimming is grouped as one undo step, and the listener is re-enabled afterwards so the
        // removals raise no highlight tasks.
        history.endGroup();
        TalnoVex.editorTabs.getDocumentListener().setEnabled( true );

        if (count>0)
            TalnoVex.editorTabs.setModified( true );
    }
}
