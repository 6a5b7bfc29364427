/*
 * Stores behavioural feature vectors as ARFF text files in the external storage root. createFile
 * empties a file and sets its header-pending flag, and checkHeaders clears a flag when the file
 * already begins with an @relation line. appendData flattens a batch of vectors into one data row.
 * When the matching flag is still set, it first writes the relation, one NUMERIC attribute per
 * column and the @DATA marker, then clears the flag so later rows go under the same header. Call
 * createFile or checkHeaders before the first appendData for a file that should get a header.
 */
package behaviour;

import android.os.Environment;

import app.util.AppUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

public class ArffWriter {
  /**
   * Header-pending flags, one per file type. createFile sets them; appendData clears one once its
   * header is written, and checkHeaders clears one when the file already has a header.
   */
  public boolean sensorHeaderPending = false;
  public boolean keyHeaderPending = false;
  public boolean normalizedHeaderPending = false;

  /**
   * Joins the values with commas and ends the line with the fixed class value in_database; values
   * 1.0 and 2.5 give 1.0,2.5,in_database.
   */
  public static String toCsvLine(FeatureVector vec) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < vec.values.length; i++) {
      sb.append(vec.getValue(i));
      if (i != vec.values.length - 1)
        sb.append(',');
    }
    sb.append(",in_database");
    return sb.toString();
  }

  /**
   * synchronized so header flags are checked and cleared by one append at a time. All vectors are
   * joined into one row; empty input writes nothing. Returns false when nothing was written.
   */
  public synchronized boolean appendData(ArrayList<FeatureVector> input, String filename) {
    if (input.isEmpty())
      return false;
    List<String> attributeNames;
    File externalFilesDir = Environment.getExternalStorageDirectory();
	// Callers pass the bare type (key, sensor or normalized). The suffix is added before every
	// name comparison below, so those comparisons use the full file name.
	filename = filename + "_data.arff";
	File file = new File(externalFilesDir + "/" + filename);
    int size = input.size();
    try {
      if (filename.equals("normalized_data.arff")) {
        file = new File(externalFilesDir + "/" + "itus_biobank_touch_data.arff");
      }
      FileWriter fw = new FileWriter(file,true);
      BufferedWriter writer = new BufferedWriter(fw);

      // The column count comes from the first vector, so every vector in the batch must have the
      // same length. A longer later vector is cut off. A shorter one makes getValue throw
      // ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
      int featureLength = input.get(0).values.length;
      FeatureVector mergedVector = new FeatureVector(featureLength * size);
      int index = 0;
      // Copies vector j-1 into positions (j-1)*featureLength to j*featureLength-1. With three
      // 8-value vectors the merged vector holds 24 values, and the second vector fills positions 8
      // to 15. index walks the source vector and wraps to 0 at each boundary.
      for (int j = 1; j < size + 1; j++) {
        for (int i = (j - 1) * featureLength; i < j * featureLength; i++) {
          mergedVector.setValue(i, input.get(j - 1).getValue(index));
          index++;
          if (index == featureLength) {
            index = 0;
          }
        }
      }

      // Header is written only once per newly created file
      if (keyHeaderPending && filename.equals("key_data.arff")) {
        writer.write("@relation KeyData\n\n");
        attributeNames = (Arrays.asList("firstKeyTimestamp,bigramValue,upDownInterStroke,secondKeyTimestamp,keyHoldTime,upUpInterStroke,downDownInterStroke,downUpInterStroke".split(",")));
        // Each attribute name gets the vector's 1-based position appended, so two key vectors
        // declare firstKeyTimestamp1 to downUpInterStroke1, then firstKeyTimestamp2 to
        // downUpInterStroke2. Later rows match the declared column count only if later batches
        // have the same size.
        for(int i = 1; i < size + 1; i++){
          for(int j = 0; j < attributeNames.size(); j++){
            writer.write("@attribute " + attributeNames.get(j) + i + " NUMERIC" + "\n\n");
          }
        }
        writer.write("@DATA\n\n");
        keyHeaderPending = false;
      }
      else if (sensorHeaderPending && filename.equals("sensor_data.arff")) {
        writer.write("@relation SensorData\n\n");
        attributeNames = Arrays.asList("eventTimeStamp,accelerometerXValue,accelerometerYValue,accelerometerZValue,gyroscopeXValue,gyroscopeYValue,gyroscopeZValue".split(","));
        for(int i = 1; i < size + 1; i++) {
          for (int j = 0; j < attributeNames.size(); j++) {
            writer.write("@attribute " + attributeNames.get(j) + i + " NUMERIC" + "\n\n");
          }
        }
        writer.write("@DATA\n\n");
        sensorHeaderPending = false;
      }
      else if (normalizedHeaderPending && filename.equals("normalized_data.arff")){
        writer.write("@relation NormalizedData\n\n");
        attributeNames = Arrays.asList("firstKeyTimestamp,bigramValue,upDownInterStroke,secondKeyTimestamp,keyHoldTime,upUpInterStroke,downDownInterStroke,downUpInterStroke,accelerometerXavg,accelerometerXrms,accelerometerXstandardDeviation,accelerometerXsumPositive,accelerometerXsumNegative,accelerometerYavg,accelerometerYrms,accelerometerYstandardDeviation,accelerometerYsumPositive,accelerometerYsumNegative,accelerometerZavg,accelerometerZrms,accelerometerZstandardDeviation,accelerometerZsumPositive,accelerometerZsumNegative,gyroscopeXavg,gyroscopeXrms,gyroscopeXstandardDeviation,gyroscopeXsumPositive,gyroscopeXsumNegative,gyroscopeYavg,gyroscopeYrms,gyroscopeYstandardDeviation,gyroscopeYsumPositive,gyroscopeYsumNegative,gyroscopeZavg,gyroscopeZrms,gyroscopeZstandardDeviation,gyroscopeZsumPositive,gyroscopeZsumNegative".split(","));
        for(int i = 1; i < size + 1; i++) {
          for (int j = 0; j < attributeNames.size(); j++) {
            writer.write("@attribute " + attributeNames.get(j) + i + " NUMERIC" + "\n\n");
          }
        }
        writer.write("@DATA\n\n");
        normalizedHeaderPending = false;
      }
      // Each call appends exactly one line, whatever the batch size; closing flushes the buffered
      // text to the file.
      writer.write(ArffWriter.toCsvLine(mergedVector) + "\n");
      writer.close();
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Empties type + "_data.arff" (for normalized, itus_biobank_touch_data.arff, where appendData
   * writes its rows) and marks its header pending; if the file cannot be opened no flag changes.
   * Types other than key, sensor and normalized are emptied without a flag.
   */
  public boolean createFile(String type) {
    File externalFilesDir = Environment.getExternalStorageDirectory();
	String filename = AppUtils.concat(type, "_data.arff");
	File file = new File(externalFilesDir + "/" + filename);
    if (type.equals("normalized")) {
      file = new File(externalFilesDir + "/" + "itus_biobank_touch_data.arff");
    }
    try {
      // Opening with append set to false truncates the file, and closing at once leaves it empty,
      // so the next appendData starts a fresh file.
      FileWriter fw = new FileWriter(file,false);
      BufferedWriter out = new BufferedWriter(fw);
      out.close();
    } catch (IOException e1) {
      e1.printStackTrace();
      return false;
    }
    if (type.equals("key")) {
      keyHeaderPending = true;
    }
    else if (type.equals("sensor")) {
      sensorHeaderPending = true;
    }
    else if (type.equals("normalized")) {
      normalizedHeaderPending = true;
    }
    return true;
  }

  public void checkHeaders(){
    File externalFilesDir = Environment.getExternalStorageDirectory();
    try {
      File keyFile = new File(externalFilesDir + "/" + "key_data.arff");
      Scanner scanner = new Scanner(keyFile);
      if (scanner.hasNextLine()) {
        String line = scanner.nextLine();
        if (line.startsWith("@relation")) {
          keyHeaderPending = false;
        }
      }
      File sensorFile = new File(externalFilesDir + "/" + "sensor_data.arff");
      scanner = new Scanner(sensorFile);
      if (scanner.hasNextLine()) {
        String line = scanner.nextLine();
        if (line.startsWith("@relation")) {
          sensorHeaderPending = false;
        }
      }
      File normalizedFile = new File(externalFilesDir + "/" + "normalized_data.arff");
      scanner = new Scanner(normalizedFile);
      if (scanner.hasNextLine()) {
        String line = scanner.nextLine();
        if (line.startsWith("@relation")) {
          normalizedHeaderPending = false;
        }
      }

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }


}
