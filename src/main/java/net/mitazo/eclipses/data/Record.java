/*
 * Holds one eclipse row as plain strings: record number, raw date, object, type and locations. The
 * date is formatted on demand through DateUtil. match tests a record in memory against a search
 * field and condition. getText builds a "<br>"-separated summary used for sharing. compareTo
 * orders records by record number.
 */
package net.mitazo.eclipses.data;

import java.util.ArrayList;
import java.util.List;

import net.mitazo.eclipses.util.DateUtil;

public class Record implements Comparable<Record> {

    public enum SearchField {REC_NO, DATES, OBJECT, TYPE, LOCATIONS}

    public enum SearchCondition {
        STARTS_WITH, CONTAINS, ENDS_WITH, EXACT_MATCH;

        /**
         * Matching is case-insensitive, and an unknown or null name falls back to EXACT_MATCH. For
         * example, "contains" gives CONTAINS and "fuzzy" gives EXACT_MATCH.
         */
        public static SearchCondition forName(String name) {
            SearchCondition cur = EXACT_MATCH;
            for (SearchCondition current : SearchCondition.values()) {
                if (current.name().equalsIgnoreCase(name)) {
                    cur = current;
                    break;
                }
            }
            return cur;
        }
    }

    private String recordNumber;
    private String rawDate;
    private String object;
    private String type;
    private String locations;

    public Record(String recordNumber, String date, String object, String type, String locations) {
        super();
        this.recordNumber = recordNumber;
        this.rawDate = date;
        this.object = object;
        this.type = type;
        this.locations = locations;
    }

    public String getRecordNumber() {
        return recordNumber;
    }

    public void setRecordNumber(String recordNumber) {
        this.recordNumber = recordNumber;
    }

    public String getRawDate() {
        return rawDate;
    }

    public  String getFormattedDate(String format) {
        return DateUtil.getFormattedDate(rawDate, format);
    }

    public void setRawDate(String rawDate) {
        this.rawDate = rawDate;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLocations() {
        return locations;
    }

    public void setLocations(String locations) {
        this.locations = locations;
    }

    public boolean match(SearchField field, String text) {
        return match(field, SearchCondition.EXACT_MATCH, text);
    }

    /**
     * A null text matches every record. Only OBJECT, TYPE and REC_NO can match, so DATES and
     * LOCATIONS always give false for non-null text.
     */
    public boolean match(SearchField field, SearchCondition condition, String text) {
        boolean found = true;
        if (text == null) return true;
        else {
            found = false;

            // The length is taken before trimming. For example, "  total " (8 characters) is
            // longer than "Total" (5), so it gives false even though the trimmed text would match.
            int textlength = text.length();
            text = text.toLowerCase().trim();

            if (field == SearchField.OBJECT || field == SearchField.TYPE) {
                String value = field == SearchField.OBJECT ? getObject() : getType();
                if (textlength <= value.length()) {
                    if (condition == SearchCondition.STARTS_WITH) {
                        found = value.toLowerCase().startsWith(text);
                    } else if (condition == SearchCondition.CONTAINS) {
                        found = value.toLowerCase().contains(text);
                    }else if (condition == SearchCondition.ENDS_WITH) {
                        found = value.toLowerCase().endsWith(text);
                    } else {
                        found = value.equalsIgnoreCase(text);
                    }
                }
            } else {
                if (field == SearchField.REC_NO) {
                    // REC_NO ignores the condition and needs the whole lowercased record number to
                    // equal the trimmed text.
                    found = getRecordNumber().toLowerCase().equals(text);
                }
            }

            return found;
        }
    }

    /**
     * List.toString yields "[a, b, c]". The brackets are stripped and each ", " becomes "<br>".
     * Any ", " or bracket inside a field is changed too: locations "Asia, Africa" become
     * "Asia<br>Africa".
     */
    public String getText() {
        List<String> lstText = new ArrayList<String>();
        lstText.add("Date: "+this.getFormattedDate(DateUtil.DISPLAY_SHORT_DATE_FORMAT));
        lstText.add("Object: "+this.getObject());
        lstText.add("Type: "+this.getType());
        lstText.add("Locations: "+this.getLocations());
        String text = lstText.toString();
        return text.replaceAll("\\[", "")
                .replaceAll("\\]", "")
                .replaceAll(", ", "<br>");
    }

    @Override
    public int compareTo(Record another) {
        // This is a case-insensitive string comparison, so record "10" sorts before "9".
        return this.getRecordNumber().compareToIgnoreCase(another.getRecordNumber());
    }
}
