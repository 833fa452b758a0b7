/*
 * Converts the program's loaded text data tables into binary files in a directory the user picks.
 * The constructor builds a window with one checkbox for genotype and one for each optional file
 * that SNPExpress.dataSource reports. Pressing OK asks for a directory and runs one converter for
 * each ticked box. Each converter reads a header of sample names and then rows of a name plus one
 * value per sample, keeps every sample's values in memory, and then writes a header followed by
 * one data block per sample. The converters share splitRow, convertList, writeArray and failed,
 * and differ only in how a cell becomes a stored value.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog that converts the loaded text data files (genotype, copy number,
 * expression, HMM copy number) into binary files in a chosen directory.
 */
public class SNP_convertData extends JFrame implements ActionListener{
  /**
   * Pad character that convertList appends to short names.
   */
  private char space = ' ';
  private JButton ok = new JButton("OK");
  private JButton cancel = new JButton("Cancel");
  private Container contentPane = null;
  /**
   * Number of files offered: 1 for the genotype file, plus one for each optional file found in the
   * constructor.
   */
  private int fileCounter = 1;
  private JCheckBox geno = new JCheckBox("Genotype file");
  private JCheckBox copy = new JCheckBox("Copynumber file");
  private JCheckBox expr = new JCheckBox("Expression file");
  private JCheckBox hmm = new JCheckBox("HMM copy number file");
  private JLabel label = new JLabel("Convert following files:");

  public SNP_convertData() {
    if(SNPExpress.dataSource.hasCopyFile()){
      fileCounter++;
    }
    if(SNPExpress.dataSource.hasExpressionFile()){
      fileCounter++;
    }
    if(SNPExpress.dataSource.hasHMMFile()){
          fileCounter++;
        }
    contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout(5,5));
    // Rows come from fileCounter, so the label and every shown checkbox each get a row.
    JPanel panel = new JPanel(new GridLayout(fileCounter + 2,1,5,5));
    panel.add(label);
    panel.add(geno);
    // A box that is not added stays unticked, so actionPerformed never converts a file that does
    // not exist.
    if(SNPExpress.dataSource.hasCopyFile()){
      panel.add(copy);
    }
    if(SNPExpress.dataSource.hasExpressionFile()){
      panel.add(expr);
    }
    if(SNPExpress.dataSource.hasHMMFile()){
          panel.add(hmm);
        }
    contentPane.add(panel,BorderLayout.CENTER);
    JPanel panel1 = new JPanel(new GridLayout(1,2,5,5));
    panel1.add(ok);
    ok.addActionListener(this);
    panel1.add(cancel);
    cancel.addActionListener(this);
    contentPane.add(panel1,BorderLayout.SOUTH);
    }
  public void actionPerformed(ActionEvent e) {
    String outputFileLocation = "";
    if(e.getSource() == ok){
      JFileChooser chooser = new JFileChooser();
      chooser.setCurrentDirectory(new File("."));
      chooser.setDialogTitle("Select location for saving the files");
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      chooser.setAcceptAllFileFilterUsed(false);
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
       // The chosen directory and the platform's separator are joined with each fixed output file
       // name.
       outputFileLocation = chooser.getSelectedFile() + File.separator;
       // each conversion that fails says so, and success is reported only when none failed
       boolean saved = true;
       if(geno.isSelected()){
         // The &= operator always evaluates its right side, so a failed conversion does not stop
         // the later ticked ones from running.
         saved &= this.convertGenotypeFile(SNPExpress.dataSource.getGenoFileLocation(),outputFileLocation);
       }
       if(copy.isSelected()){
         saved &= this.convertCopyFile(SNPExpress.dataSource.getCopyFileLocation(),outputFileLocation,"copyBinary.dat");
       }
       if(expr.isSelected()){
            saved &= this.convertExpressionFile(SNPExpress.dataSource.getExpressionFileLocation(),outputFileLocation);
          }
        if(hmm.isSelected()){
                saved &= this.convertCopyFile(SNPExpress.dataSource.getHMMFileLocation(),outputFileLocation,"hmmCopyBinary.dat");
              }
       // If no box is ticked, saved stays true and the success message still shows.
       if(saved)
         JOptionPane.showMessageDialog(this, "Save Successful");
      }
      else {
        // Cancelling the chooser writes nothing and only logs before the window closes.
        System.out.println("No Selection ");
      }
      // The window closes after the conversions whether or not they succeeded.
      this.dispose();
    }
    else{
      this.dispose();
    }
  }

  /**
   * convertExpressionFile
   *
   * @param file File
   */
  private boolean convertExpressionFile(File file,String outputLocation) {
    // The first line is read as the header of sample names, and each later line as a gene name
    // plus one float per sample. Returns true once expressionBinary.dat is written, or false
    // through failed.
    try{
      long time = System.currentTimeMillis();
      BufferedReader reader = new BufferedReader(new FileReader(file));
      String tempInfo = null;
      int sampleCounter = 0;
      String dataString = reader.readLine();
      // StringTokenizer drops empty tokens, so a header starting with a tab would have no corner
      // token. The prefix makes sure the first token is always a throwaway one, whether the corner
      // cell is empty or named.
      dataString = "trickAround" + dataString;
      StringTokenizer tokString = new StringTokenizer(dataString,"\t,");
      // Sized as the token count less the throwaway, so for "\tS1\tS2" there are 2 slots.
      String []sampleName = new String[tokString.countTokens()-1];
      int index = 0;
      int length = -1;
      tokString.nextToken(); // Getting rid of trickaround
      while (tokString.hasMoreTokens()) {
        tempInfo = tokString.nextToken();
        if(!tempInfo.equals("")){
          sampleCounter++;
          sampleName[index++] = tempInfo;
          System.out.println(tempInfo);
          if(tempInfo.length()>length){
            length = tempInfo.length();
          }
        }
      }
      // Names are padded with spaces to the longest width, so each one takes the same number of
      // bytes in the header.
      sampleName = this.convertList(sampleName,length);

      // One in-memory stream per sample, so each sample's values stay contiguous. The whole file
      // is held in memory until it is written.
      ByteArrayOutputStream[] byteStream = new ByteArrayOutputStream[sampleName.length];
      DataOutputStream[] dataOutStream = new DataOutputStream[sampleName.length];

      // Creating a list to save gene names
      ArrayList geneList = new ArrayList(260000);
      for(int counter=0;counter<sampleName.length;counter++){
        byteStream[counter] = new ByteArrayOutputStream();
        dataOutStream[counter] = new DataOutputStream(byteStream[counter]);
      }
      // Each line after the header is a gene name followed by its values, split on tab or comma.
      // Empty fields are kept, so every cell keeps its column position.
      while((dataString = reader.readLine())!= null){
        int dataCounter = 0;
        String[] cells = this.splitRow(dataString,sampleName.length);
        geneList.add(cells[0]);
        for(int cell=1;cell<cells.length;cell++){
          float dataValue = Float.parseFloat(cells[cell]);
          // Each row must have exactly one value per sample. Another count, or any non-numeric or
          // empty value, ends this conversion in the catch below, before any output file is
          // created.
          dataOutStream[dataCounter++].writeFloat(dataValue);
        }
      }
      String []geneArray = new String[geneList.size()];
      geneList.trimToSize();
      for(int counter=0;counter<geneList.size();counter++){
        geneArray[counter] = (String)geneList.get(counter);
      }
      int geneLength = -1;
      for(int counter=0;counter<geneArray.length;counter++){
        if(geneArray[counter].length()>geneLength){
          geneLength = geneArray[counter].length();
        }
      }
      // Gene names get the same fixed-width padding, using the longest gene name.
      geneArray = this.convertList(geneArray,geneLength);
      ByteArrayOutputStream headerStream = new ByteArrayOutputStream();
      DataOutputStream headerDataStream = new DataOutputStream(headerStream);
      // The header holds four big-endian ints: sample count, gene count, sample-name width and
      // gene-name width. For example, 3 samples named to width 5 and 2 genes named to width 6 give
      // 16 + 15 + 12 = 43 header bytes.
      headerDataStream.writeInt(sampleName.length);
      headerDataStream.writeInt(geneArray.length);
      headerDataStream.writeInt(length);
      headerDataStream.writeInt(geneLength);
      // writeBytes stores only the low byte of each char, so each name takes exactly its width in
      // bytes.
      this.writeArray(sampleName,headerDataStream);
      this.writeArray(geneArray,headerDataStream);
      // Creating the file now
      FileOutputStream out = new FileOutputStream(
          new File(outputLocation +
                   "expressionBinary.dat"));
      DataOutputStream dataOutputStream = new DataOutputStream(out);
      // The stream above creates or truncates the output file. The header comes first, then each
      // sample's block in header order. A sample s value for gene g therefore sits at the header
      // size plus (s × genes + g) × 4 bytes; in the 43-byte example, sample 1, gene 1 is at byte
      // 55.
      dataOutputStream.write(headerStream.toByteArray());
      for(int counter=0;counter<byteStream.length;counter++){
        dataOutputStream.write(byteStream[counter].toByteArray());
      }
      out.close();
      reader.close();
      // Elapsed milliseconds are logged to the console only.
      System.out.println("It took: " + (System.currentTimeMillis() - time));
      return true;
    }
    catch(Exception exception){
      // Any parse, size or I/O error lands here, and the caller's saved flag becomes false.
      return this.failed(file,exception);
    }
  }

/**
 * Same steps and layout as convertExpressionFile, but it writes to the given file name, so it
 * serves both the copy number file and the HMM copy number file.
 */
private boolean convertCopyFile(File file,String outputLocation,String name){
    try{
      long time = System.currentTimeMillis();
      BufferedReader reader = new BufferedReader(new FileReader(file));
      String tempInfo = null;
      int sampleCounter = 0;
      String dataString = reader.readLine();
      dataString = "trickAround" + dataString;
      StringTokenizer tokString = new StringTokenizer(dataString,"\t,");
      String []sampleName = new String[tokString.countTokens()-1];
      int index = 0;
      int length = -1;
      tokString.nextToken(); // Getting rid of trickaround
      while (tokString.hasMoreTokens()) {
        tempInfo = tokString.nextToken();
        if(!tempInfo.equals("")){
          sampleCounter++;
          sampleName[index++] = tempInfo;
          System.out.println(tempInfo);
          if(tempInfo.length()>length){
            length = tempInfo.length();
          }
        }
      }
      sampleName = this.convertList(sampleName,length);

      ByteArrayOutputStream[] byteStream = new ByteArrayOutputStream[sampleName.length];
      DataOutputStream[] dataOutStream = new DataOutputStream[sampleName.length];

      // Creating a list to save gene names
      ArrayList geneList = new ArrayList(260000);
      for(int counter=0;counter<sampleName.length;counter++){
        byteStream[counter] = new ByteArrayOutputStream();
        dataOutStream[counter] = new DataOutputStream(byteStream[counter]);
      }
      while((dataString = reader.readLine())!= null){
        int dataCounter = 0;
        // A row whose cell count differs from the header's sample count throws here and ends the
        // conversion.
        String[] cells = this.splitRow(dataString,sampleName.length);
        geneList.add(cells[0]);
        for(int cell=1;cell<cells.length;cell++){
          // an empty cell counts as the normal copy number, as when the text file is read
          float dataValue = cells[cell].equals("") ? 2.0f : Float.parseFloat(cells[cell]);
          // Each value takes 4 bytes, so each sample's block is genes × 4 bytes.
          dataOutStream[dataCounter++].writeFloat(dataValue);
        }
      }
      String []geneArray = new String[geneList.size()];
      geneList.trimToSize();
      for(int counter=0;counter<geneList.size();counter++){
        geneArray[counter] = (String)geneList.get(counter);
      }
      int geneLength = -1;
      for(int counter=0;counter<geneArray.length;counter++){
        if(geneArray[counter].length()>geneLength){
          geneLength = geneArray[counter].length();
        }
      }
      geneArray = this.convertList(geneArray,geneLength);
      ByteArrayOutputStream headerStream = new ByteArrayOutputStream();
      DataOutputStream headerDataStream = new DataOutputStream(headerStream);
      headerDataStream.writeInt(sampleName.length);
      headerDataStream.writeInt(geneArray.length);
      headerDataStream.writeInt(length);
      headerDataStream.writeInt(geneLength);
      this.writeArray(sampleName,headerDataStream);
      this.writeArray(geneArray,headerDataStream);
      // Creating the file now
      FileOutputStream out = new FileOutputStream(
          new File(outputLocation +
                   name));
      // The file name comes from the caller: copyBinary.dat or hmmCopyBinary.dat.
      DataOutputStream dataOutputStream = new DataOutputStream(out);
      dataOutputStream.write(headerStream.toByteArray());
      for(int counter=0;counter<byteStream.length;counter++){
        dataOutputStream.write(byteStream[counter].toByteArray());
      }
      out.close();
      reader.close();
      System.out.println("It took: " + (System.currentTimeMillis() - time));
      return true;
    }
    catch(Exception exception){
      return this.failed(file,exception);
    }
  }


/**
 * convertGenotypeFile
 *
 * @param file File
 */
private boolean convertGenotypeFile(File file,String outputLocation) {
  // Same header handling and layout as the other converters, but each call is stored as a single
  // byte instead of a float.
  try{
    long time = System.currentTimeMillis();
    BufferedReader reader = new BufferedReader(new FileReader(file));
    String tempInfo = null;
    int sampleCounter = 0;
    String dataString = reader.readLine();
    dataString = "trickAround" + dataString;
    StringTokenizer tokString = new StringTokenizer(dataString,"\t,");
    String []sampleName = new String[tokString.countTokens()-1];
    int index = 0;
    int length = -1;
    tokString.nextToken(); // Getting rid of trickaround
    while (tokString.hasMoreTokens()) {
      tempInfo = tokString.nextToken();
      if(!tempInfo.equals("")){
        sampleCounter++;
        sampleName[index++] = tempInfo;
        System.out.println(tempInfo);
        if(tempInfo.length()>length){
          length = tempInfo.length();
        }
      }
    }
    sampleName = this.convertList(sampleName,length);

    ByteArrayOutputStream[] byteStream = new ByteArrayOutputStream[sampleName.length];
    DataOutputStream[] dataOutStream = new DataOutputStream[sampleName.length];

    // Creating a list to save gene names
    ArrayList geneList = new ArrayList(203000);
    for(int counter=0;counter<sampleName.length;counter++){
      byteStream[counter] = new ByteArrayOutputStream();
      dataOutStream[counter] = new DataOutputStream(byteStream[counter]);
    }
    while((dataString = reader.readLine())!= null){
      int dataCounter = 0;
      // The row name goes to the gene list, and each later cell is coded separately.
      String[] cells = this.splitRow(dataString,sampleName.length);
      geneList.add(cells[0]);
      for(int cell=1;cell<cells.length;cell++){
        String tempData = cells[cell].toLowerCase();
        int dataValue = -1;
        if(tempData.equals("aa")){
          dataValue = 0;
        }
        else if(tempData.equals("bb")){
          dataValue = 2;
        }
        else if(tempData.equals("ab")){
          dataValue = 1;
        }
        else{
          // Calls are case-insensitive because of toLowerCase. aa is 0, ab is 1, bb is 2, and
          // anything else, including no-calls and empty cells, is 3. Each call is stored as one
          // byte, so the genotype data block is samples × genes bytes.
          dataValue = 3;
        }
        // For example, "AB" lowers to "ab" and is stored as the byte 1 in that sample's stream.
        dataOutStream[dataCounter++].writeByte(dataValue);
      }
    }
    String []geneArray = new String[geneList.size()];
    geneList.trimToSize();
    for(int counter=0;counter<geneList.size();counter++){
      geneArray[counter] = (String)geneList.get(counter);
      // Only the first ten gene names are echoed to the console.
      if(counter<10)
      System.out.println(geneArray[counter]);
    }
    int geneLength = -1;
    for(int counter=0;counter<geneArray.length;counter++){
      if(geneArray[counter].length()>geneLength){
        geneLength = geneArray[counter].length();
      }
    }
    geneArray = this.convertList(geneArray,geneLength);
    ByteArrayOutputStream headerStream = new ByteArrayOutputStream();
    DataOutputStream headerDataStream = new DataOutputStream(headerStream);
    headerDataStream.writeInt(sampleName.length);
    headerDataStream.writeInt(geneArray.length);
    headerDataStream.writeInt(length);
    headerDataStream.writeInt(geneLength);
    this.writeArray(sampleName,headerDataStream);
    this.writeArray(geneArray,headerDataStream);
    // Creating the file now
    FileOutputStream out = new FileOutputStream(
        new File(outputLocation +
                 "genoTypeBinary.dat"));
    DataOutputStream dataOutputStream = new DataOutputStream(out);
    // The per-sample blocks follow the header as before, each genes × 1 bytes long.
    dataOutputStream.write(headerStream.toByteArray());
    for(int counter=0;counter<byteStream.length;counter++){
      dataOutputStream.write(byteStream[counter].toByteArray());
    }
    out.close();
    reader.close();
    System.out.println("It took: " + (System.currentTimeMillis() - time));
    return true;
  }
  catch(Exception exception){
    return this.failed(file,exception);
  }
}

/**
 * Tells the user that a file could not be converted.
 */
private boolean failed(File file,Exception exception){
  // The stack trace goes to the console, and the dialog names only the file and the exception
  // message.
  exception.printStackTrace();
  JOptionPane.showMessageDialog(this, "Could not convert " + file.getName() + ":\n" + exception.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
  // Returning false lets the caller fold the failure into its saved flag.
  return false;
}

/**
 * Splits a data row on tab or comma, keeping empty cells: the row name, then one cell per sample.
 */
private String[] splitRow(String row,int samples) throws Exception{
  // A limit of -1 keeps trailing empty strings, so "g1\t1.5\t\t" splits into 4 cells: "g1", "1.5",
  // "" and "". Only tab and comma separate cells.
  String[] cells = row.split("[\t,]",-1);
  // A blank line splits into one empty cell, so it fails this check whenever there is at least one
  // sample.
  if(cells.length != samples + 1){
    throw new Exception(cells[0] + " has " + (cells.length - 1) + " values for " + samples + " samples");
  }
  return cells;
}

/**
 * writeArray
 *
 * @param sampleName String[]
 */
private void writeArray(String[] sampleName,DataOutputStream dataOutputStream) {
  // The streams passed in here write to an in-memory ByteArrayOutputStream. Any exception is only
  // printed, and the rest of the array is skipped.
  try{
    for(int counter=0;counter<sampleName.length;counter++){
      // Names are written back to back with no separator, so a reader relies on the fixed width
      // stored in the header.
      dataOutputStream.writeBytes(sampleName[counter]);
    }
  }
  catch(Exception exception){
    exception.printStackTrace();
  }
}
/**
 * convertList
 *
 * @param geneNames String[]
 * @return String[]
 */
private String[] convertList(String []geneNames,int length){
  // Returns a new array and leaves the input unchanged. A name shorter than length is padded with
  // spaces, and any other name is kept as is.
  String[] tempArray = new String[geneNames.length];
  for(int counter=0;counter<tempArray.length;counter++){
    if(geneNames[counter].length()<length){
      // For example, "g1" with length 4 becomes "g1" plus two spaces.
      char charArray[] = new char[length];
      int len = geneNames[counter].length();
      for(int countChar=0;countChar<length;countChar++){
        if(countChar<len){
          charArray[countChar] = geneNames[counter].charAt(countChar);
        }
        else{
          charArray[countChar] = space;
        }
      }
      tempArray[counter] =new String(charArray);
    }
    else{
      // Because length is always the longest name, no name is ever cut here.
      tempArray[counter] = geneNames[counter];
    }
  }
  return tempArray;
}

}
