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
  private char space = ' ';
  private JButton ok = new JButton("OK");
  private JButton cancel = new JButton("Cancel");
  private Container contentPane = null;
  private int fileCounter = 1;
  private JCheckBox geno = new JCheckBox("Genotype file");
  private JCheckBox copy = new JCheckBox("Copynumber file");
  private JCheckBox expr = new JCheckBox("Expression file");
  private JCheckBox hmm = new JCheckBox("HMM copy number file");
  private JLabel label = new JLabel("Convert following files:");

  public SNP_convertData() {
    // fileCounter counts the file checkboxes to show. It starts at 1 because the genotype box is
    // always added.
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
    JPanel panel = new JPanel(new GridLayout(fileCounter + 2,1,5,5));
    panel.add(label);
    panel.add(geno);
    // Only files the data source holds get a checkbox. Boxes start unchecked, so a file is
    // converted only when the user ticks it.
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
       if(geno.isSelected()){
         this.convertGenotypeFile(SNPExpress.dataSource.getGenoFileLocation(),outputFileLocation);
       }
       if(copy.isSelected()){
         this.convertCopyFile(SNPExpress.dataSource.getCopyFileLocation(),outputFileLocation,"copyBinary.dat");
       }
       if(expr.isSelected()){
            this.convertExpressionFile(SNPExpress.dataSource.getExpressionFileLocation(),outputFileLocation);
          }
        if(hmm.isSelected()){
                this.convertCopyFile(SNPExpress.dataSource.getHMMFileLocation(),outputFileLocation,"hmmCopyBinary.dat");
              }
       JOptionPane.showMessageDialog(this, "Save Successful");
      }
      else {
        System.out.println("No Selection ");
      }
      // The dialog closes whether the user saved or cancelled the directory chooser.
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
  private void convertExpressionFile(File file,String outputLocation) {
    try{
      long time = System.currentTimeMillis();
      BufferedReader reader = new BufferedReader(new FileReader(file));
      String tempInfo = null;
      int sampleCounter = 0;
      String dataString = reader.readLine();
      // The prefix is fused onto the first header token, so that token is always dropped. A header
      // starting with a label column ("ID\tS1\tS2") becomes "trickAroundID", S1, S2, and one
      // starting with a tab becomes trickAround, S1, S2; either way sampleName gets two entries.
      // Even an empty header line still yields one token to discard.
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
      // Names are padded to the longest one, so every name takes the same number of bytes. A
      // reader can then read count × width bytes and split them evenly.
      sampleName = this.convertList(sampleName,length);

      ByteArrayOutputStream[] byteStream = new ByteArrayOutputStream[sampleName.length];
      DataOutputStream[] dataOutStream = new DataOutputStream[sampleName.length];

      // Creating a list to save gene names
      ArrayList geneList = new ArrayList(260000);
      for(int counter=0;counter<sampleName.length;counter++){
        byteStream[counter] = new ByteArrayOutputStream();
        dataOutStream[counter] = new DataOutputStream(byteStream[counter]);
      }
      // Each line after the header is a gene name followed by its values, split on tab or comma.
      // StringTokenizer skips empty fields, so an empty cell does not keep its column position.
      while((dataString = reader.readLine())!= null){
        int dataCounter = 0;
        tokString = new StringTokenizer(dataString,"\t,");
        geneList.add(tokString.nextToken());
        while(tokString.hasMoreTokens()){
          float dataValue = Float.parseFloat(tokString.nextToken());
          // Each row must have exactly one value per sample. An extra value throws
          // ArrayIndexOutOfBoundsException. Any non-numeric value makes parseFloat throw. Either
          // one ends this conversion in the catch below, before any output file is created.
          dataOutStream[dataCounter++].writeFloat(dataValue);
        }
      }
      String []geneArray = new String[geneList.size()];
      geneList.trimToSize();
      for(int counter=0;counter<geneList.size();counter++){
        geneArray[counter] = (String)geneList.get(counter);
      }
      String tempString = null;
      int geneLength = -1;
      for(int counter=0;counter<geneArray.length;counter++){
        if(geneArray[counter].length()>geneLength){
          geneLength = geneArray[counter].length();
        }
      }
      geneArray = this.convertList(geneArray,geneLength);
      ByteArrayOutputStream headerStream = new ByteArrayOutputStream();
      DataOutputStream headerDataStream = new DataOutputStream(headerStream);
      // The file layout is four big-endian ints (sample count, gene count, sample name width, gene
      // name width), then all sample names, then all gene names, then the data. The readers must
      // use this same order.
      headerDataStream.writeInt(sampleName.length);
      headerDataStream.writeInt(geneArray.length);
      headerDataStream.writeInt(length);
      headerDataStream.writeInt(geneLength);
      this.writeArray(sampleName,headerDataStream);
      this.writeArray(geneArray,headerDataStream);
      // Creating the file now
      FileOutputStream out = new FileOutputStream(
          new File(outputLocation +
                   "expressionBinary.dat"));
      // The file is opened only after all input is parsed and kept in memory. A parse failure
      // therefore leaves no partial output file.
      DataOutputStream dataOutputStream = new DataOutputStream(out);
      dataOutputStream.write(headerStream.toByteArray());
      // The data is written column by column: every value of sample 0, then every value of sample
      // 1, and so on. With 3 samples and 1000 genes, sample 1's floats start 4000 bytes after the
      // names and the block is 12000 bytes.
      for(int counter=0;counter<byteStream.length;counter++){
        dataOutputStream.write(byteStream[counter].toByteArray());
      }
      // Closing the FileOutputStream directly is enough, because DataOutputStream adds no
      // buffering of its own here.
      out.close();
      System.out.println("It took: " + (System.currentTimeMillis() - time));
    }
    catch(Exception exception){
      exception.printStackTrace();
    }
  }

private void convertCopyFile(File file,String outputLocation,String name){
    try{
      long time = System.currentTimeMillis();
      BufferedReader reader = new BufferedReader(new FileReader(file));
      String tempInfo = null;
      int sampleCounter = 0;
      String dataString = reader.readLine();
      // The first header token is always discarded here, as in convertExpressionFile.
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
        tokString = new StringTokenizer(dataString,"\t,");
        geneList.add(tokString.nextToken());
        while(tokString.hasMoreTokens()){
          float dataValue = Float.parseFloat(tokString.nextToken());
          dataOutStream[dataCounter++].writeFloat(dataValue);
        }
      }
      String []geneArray = new String[geneList.size()];
      geneList.trimToSize();
      for(int counter=0;counter<geneList.size();counter++){
        geneArray[counter] = (String)geneList.get(counter);
      }
      String tempString = null;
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
      DataOutputStream dataOutputStream = new DataOutputStream(out);
      dataOutputStream.write(headerStream.toByteArray());
      // Column-by-column float blocks follow the header, as in convertExpressionFile. This method
      // serves both the copy number and the HMM files; only the output name differs.
      for(int counter=0;counter<byteStream.length;counter++){
        dataOutputStream.write(byteStream[counter].toByteArray());
      }
      out.close();
      System.out.println("It took: " + (System.currentTimeMillis() - time));
    }
    catch(Exception exception){
      exception.printStackTrace();
    }
  }


/**
 * convertGenotypeFile
 *
 * @param file File
 */
private void convertGenotypeFile(File file,String outputLocation) {
  try{
    long time = System.currentTimeMillis();
    BufferedReader reader = new BufferedReader(new FileReader(file));
    String tempInfo = null;
    int sampleCounter = 0;
    String dataString = reader.readLine();
    // The first header token is always discarded here, as in convertExpressionFile.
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
      tokString = new StringTokenizer(dataString,"\t,");
      geneList.add(tokString.nextToken());
      while(tokString.hasMoreTokens()){
        String tempData = tokString.nextToken().toLowerCase();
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
          // anything else, including no-calls, is 3. Each call is stored as one byte, so the
          // genotype data block is samples × genes bytes.
          dataValue = 3;
        }
        dataOutStream[dataCounter++].writeByte(dataValue);
      }
    }
    String []geneArray = new String[geneList.size()];
    geneList.trimToSize();
    for(int counter=0;counter<geneList.size();counter++){
      geneArray[counter] = (String)geneList.get(counter);
      if(counter<10)
      System.out.println(geneArray[counter]);
    }
    String tempString = null;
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
    dataOutputStream.write(headerStream.toByteArray());
    for(int counter=0;counter<byteStream.length;counter++){
      dataOutputStream.write(byteStream[counter].toByteArray());
    }
    out.close();
    System.out.println("It took: " + (System.currentTimeMillis() - time));
  }
  catch(Exception exception){
    exception.printStackTrace();
  }
}

/**
 * writeArray
 *
 * @param sampleName String[]
 */
private void writeArray(String[] sampleName,DataOutputStream dataOutputStream) {
  try{
    for(int counter=0;counter<sampleName.length;counter++){
      // writeBytes keeps only the low byte of each char. Names therefore take one byte per
      // character and must be single-byte text to read back unchanged.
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
  // Names shorter than length are padded on the right with spaces. Names of at least length are
  // kept as they are. With a width of 5, "ab" becomes "ab   ". If length is -1 (no names), nothing
  // is padded.
  String[] tempArray = new String[geneNames.length];
  for(int counter=0;counter<tempArray.length;counter++){
    if(geneNames[counter].length()<length){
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
      tempArray[counter] = geneNames[counter];
    }
  }
  return tempArray;
}

}
