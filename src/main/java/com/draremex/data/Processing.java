package com.draremex.data;

import android.util.Log;

import org.apache.commons.lang.ArrayUtils;

/**
 * Класс обработки текстовых ответов сервера и создание по ним массивов объектов
 */
public class Processing {
    /**
     * Обработка данных и создание двумерного массива
     *
     * @param str   условие поиск блока
     * @param value данные HTTP-ответа сервера
     * @return двумерный массив данных
     */
    public String[][] parser(String str, String value) {
        String[][] result;
        String[] rows;

        result = null;
        // A null response gives null. A response without both tags also ends with null.
        if (value == null)
            return null;
        Log.i("HttpRequestProccessing", value);
        Log.i("HttpRequestProccessing", str);
        if (str.equals("areas_info"))
            Log.e("dlfkfwwefdsf", "+- " + value);
        //check block exist
        if ((value.indexOf("<" + str + ">") != -1) && (value.indexOf("</" + str + ">") != -1)) {
            // Content starts four characters past the end of the opening tag, so those four
            // characters are always dropped. For "rating", "<rating>" is 8 long, so text is taken
            // from the tag's index + 12 up to "</rating>".
            value = value.substring(value.indexOf("<" + str + ">") + ("<" + str + ">").length() + 4, value.indexOf("</" + str + ">"));
            // Rows are separated by "<br>". The default split drops trailing empty rows.
            rows = value.split("<br>");
            result = new String[rows.length][];
            //split by rows
            for (int i = 0; i < rows.length; i++) {
                //split by columns
                result[i] = rows[i].split("\\|", -1);
                //clean null data
                for (int j = result[i].length - 1; j >= 0; j--)
                    if (str.equals("rating")) {
                        // Only the "rating" block has its empty cells removed. Other blocks keep
                        // empty columns.
                        if (result[i][j].equals("")) {
                            result[i] = (String[]) ArrayUtils.remove(result[i], j);
                        }
                    }
            }
        }
        return result;
    }

    /**
     * Проверка обработки данных
     *
     * @param str   условие поиска блока
     * @param value данные HTTP-ответа сервера
     * @return существует ли условие
     */
    public Boolean parser_check(String str, String value) {
        Boolean result;

        result = false;
        // True only when the response is non-null and holds both the opening and the closing tag.
        if ((value != null) && (value.indexOf("<" + str + ">") != -1) && (value.indexOf("</" + str + ">") != -1))
            result = true;
        return result;
    }
}
