/*
 * Splits one line into trimmed fields separated by semicolons. count holds the number of fields
 * and value holds the fields; for a null or empty line they stay 0 and null.
 */
package sav.base.i;

public class Row {
    int count;
    String []value;
    char delimiter = ';';

    public Row (String line) {
        if (getCount (line, delimiter) == 0) return;
        value = new String [count];
        int i = 0;
        int j;
        // For example, "a; b;" gives count 3 and the fields "a", "b" and an empty string.
        for (int n=0; n <count; n++) {
            j = line.indexOf (delimiter, i);
            if (j < 0) {
                value [n] = line.substring (i).trim ();
            }
            else {
                value [n] = line.substring (i, j).trim ();
            }
            i = j + 1;
        }
    }

    /**
     * Adds to the count field instead of starting a fresh total, so the result equals the number
     * of delimiters plus one only when count starts at 0.
     */
    int getCount (String line, char delimiter) {
        int i=0;
        if (line == null || line.length () == 0) return 0;
        while (true) {
            count++;
            i = line.indexOf (delimiter, i);
            if (i < 0) return count;
            i++;
        }
    }
}
