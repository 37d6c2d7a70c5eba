/*
 * Helpers for plain-text files in the app's private files directory, plus a title-case converter.
 * readFile and writeFile resolve names against the same directory, so a file written by one can be
 * read back by the other. Both swallow I/O errors instead of reporting them.
 */
package app.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
    /**
     * Every line, including the last, ends with "\n". A missing or unreadable file yields "", the
     * same as an empty file.
     */
    public static String readFile(Context context, String filename) {
        try {
            File file = new File(context.getFilesDir(),filename);
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line = bufferedReader.readLine();
            while(line != null){
                stringBuilder.append(line).append("\n");
                line = bufferedReader.readLine();
            }
            bufferedReader.close();
            return stringBuilder.toString();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Lowercases everything, then title-cases the first character after each space character:
     * "hELLO wORLD" becomes "Hello World". Only Unicode space characters start a new word, so
     * hyphens do not.
     */
    public static String toTitleCase(String input) {
        input = input.toLowerCase();
        StringBuilder titleCase = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : input.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }

            titleCase.append(c);
        }

        return titleCase.toString();
    }

    public static void writeFile(Context context, String data, String filename) {
        if(context != null) {
            try {
                File file = new File(context.getFilesDir(),filename);
                // FileWriter truncates any existing file with this name; a null context skips
                // writing altogether.
                FileWriter fileWriter = new FileWriter(file);
                // Closed also when the write fails.
                try (BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
                    bufferedWriter.write(data);
                }
            } catch (IOException e) {
                // Do nothing
            }
        }
    }

}
