/*
 * Joins string arrays and lists with a delimiter and splits strings back into lists. Every join
 * path ends in joinStrings, which first removes the delimiter from each element.
 */
package com.system.cirport;

import java.util.ArrayList;

public class StringUtils
{
    public static String joinList(ArrayList<String> list, String delimiter){
        String[] temp = new String[list.size()];

        for(int i = 0; i < list.size(); i++){
            temp[i] = list.get(i);
        }

        return joinStrings(temp, delimiter);
    }

    public static String joinStrings(String[] strings, String delimiter)
    {
        // A null array gives null, and an empty array gives an empty result.
        if (strings == null)
        {
            return null;
        }

        final int length = strings.length;
        if (length == 0)
        {
            return "";
        }

        String result = "";

        int lastIndex = length - 1;

        for (int i = 0; i < lastIndex; ++i)
        {
            String input = strings[i];

            // Stripping stops elements from adding extra separators, e.g. {"a,b", "c"} with ","
            // gives "ab,c". A null element throws NullPointerException.
            input = input.replace(delimiter, "");
            result += input;
            result += delimiter;
        }

        result += strings[lastIndex].replace(delimiter, "");
        return result;
    }

    public static String joinObjects(ArrayList<?> list, String delimiter){
        String result = "";

        if(list.size() == 0){
            return result;
        }

        String[] stringArray = new String[list.size()];
        for(int index = 0; index < list.size(); index++)
        {
            Object obj = list.get(index);

            // toString is called on each element, so a null element throws.
            stringArray[index] = obj.toString();
        }

        return joinStrings(stringArray, delimiter);
    }

    public static ArrayList<String> splitToList(String source, String delimiter){
        // split takes a regular expression, so delimiters such as "|" or "." are treated as
        // patterns. The limit -1 keeps trailing empties, e.g. "a,,b," gives [a, "", b, ""].
        String[] array = source.split(delimiter, -1);
        ArrayList<String> result = new ArrayList<String>();

        for(int index = 0; index < array.length; index++)
        {
            String elem = array[index];
            result.add(elem);
        }

        return result;
    }

    public static ArrayList<String> splitCommaList(String source){
        ArrayList<String> result = new ArrayList<String>();

        String[] texts = source.split(",", -1);
        for(String elem : texts)
        {
            result.add(elem);
        }

        return result;
    }

    public static ArrayList<Integer> splitIntegers(String source){
        ArrayList<Integer> result = new ArrayList<>();

        String[] texts = source.split(",", -1);
        for(String elem : texts)
        {
            try
            {
                // Entries that do not parse are skipped silently, e.g. "1,x, 3" gives [1], because
                // parseInt does not trim spaces.
                int intValue = Integer.parseInt(elem);
                result.add(intValue);
            }
            catch (NumberFormatException numberException)
            {

            }
        }

        return result;
    }
}
