/*
 * Turns successive text-field contents into eight-value keystroke timing vectors. Callers write
 * the current key's down and up times into timestamps before calling onTextChanged. When the text
 * grew by one character, the previous and current keys form a bigram whose intervals go into
 * keyFeatures. A copy with the absolute times zeroed goes into shiftedFeatures.
 */
package behaviour;

import java.util.ArrayList;

public class KeystrokeTracker {
    public final ArrayList<FeatureVector> keyFeatures = new ArrayList<>();
    public final ArrayList<FeatureVector> shiftedFeatures = new ArrayList<>();
    public long[] timestamps = new long[2];
    public final FeatureVector buffer = new FeatureVector(8);
    public char lastKey;
    public String lastText = "";
    public long lastUpTime;
    public long lastDownTime;

    public KeystrokeTracker(ArffWriter writer) {
    }

    public boolean onTextChanged(String text){
        //Update the array list of features whenever a new key is pressed
        long downTime = timestamps[0];
        long upTime = timestamps[1];
        char character = '.';
        int firstKey = lastKey - '0';
        // Only a one-character append to non-empty previous text counts; other changes only update
        // the last-key state. With last down 1000, last up 1100, down 1250 and up 1330, the stored
        // intervals are up-down 150, hold 80, up-up 230, down-down 250 and last-down-to-up 330.
        if (lastText.length() - 1 != text.length() && text.startsWith(lastText)
            && text.length() - 1 == lastText.length() && !lastText.equals("")) {
            //Save character
            character = text.charAt(text.length() - 1);
            // character adds its character code, not its digit: last key '3' and new key '4' give
            // 10*3+52 = 82.
            int bigramValue = (10 * firstKey) + character;
            buffer.setValue(0, lastUpTime);
            buffer.setValue(1, bigramValue);
            buffer.setValue(2, downTime - lastUpTime);
            buffer.setValue(3, downTime);
            buffer.setValue(4, upTime - downTime);
            buffer.setValue(5, upTime - lastUpTime);
            buffer.setValue(6, downTime - lastDownTime);
            buffer.setValue(7, upTime - lastDownTime);

            keyFeatures.add(new FeatureVector(buffer));

            FeatureVector copy = new FeatureVector(buffer);
            copy.setValue(0, 0);
            copy.setValue(3, 0);
            shiftedFeatures.add(new FeatureVector(copy));

        }
        lastKey = character;
        lastText = text;
        lastUpTime = upTime;
        lastDownTime = downTime;
        return true;
    }

    public void reset() {
        lastKey = '.'; timestamps[0] = 0; timestamps[1] = 0;
        lastText = ""; lastDownTime = 0; lastUpTime = 0;
        keyFeatures.clear();
    }
}
