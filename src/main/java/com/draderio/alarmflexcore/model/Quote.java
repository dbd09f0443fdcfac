/*
 * Picks a random line from the raw quotes resource and splits it into quote text and author. It
 * first counts newline bytes to size the range, then makes up to five tries. Each try reopens the
 * resource and skips a random number of lines, and the first line that splits into exactly two
 * parts becomes the result. If every try fails, or an IOException occurs, randomQuote returns
 * null.
 */
package com.draderio.alarmflexcore.model;

import android.content.Context;

import com.draderio.alarmflexcore.AppResources;
import com.draderio.alarmflexcore.d.LogDispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public final class Quote {
    public String text;
    public String author;

    private Quote(final String theText, final String theAuthor) {
        text = theText;
        author = theAuthor;
    }

    public static Quote randomQuote(final Context context) {
        final int quoteFileId = AppResources.raw.quotes;
        Quote quote = null;
        int lineNumber;
        try {
            final int numLines = countLines(context, quoteFileId);
            for (int i = 0; i < 5; i++) {
                lineNumber = (int) (Math.random() * numLines);
                final InputStream inputStream = context.getResources().openRawResource(quoteFileId);
                final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                final String line;
                try {
                    for (int count = 0; count < lineNumber; count++) {
                        reader.readLine();
                    }
                    line = reader.readLine();
                } finally {
                    reader.close();
                }
                // Splits where a closing quote mark is followed by one or more dashes or tildes,
                // with optional spaces around them. For example, "Be bold." - Someone gives "\"Be
                // bold." and "Someone"; the quote marks are stripped below.
                final Pattern pattern = Pattern.compile("[\"”][ ]*[-–" + Pattern.quote("~") + "]+[ ]*");
                final String[] lineSplit = pattern.split(line);
                // A line with no separator, or with more than one, yields a part count other than
                // two and counts as a failed try.
                if (lineSplit.length == 2) {
                    final String quoteText = lineSplit[0].replace("\"", "").replace("“", "").replace("”", "").trim();
                    final String quoteAuthor = lineSplit[1].replace("\"", "").replace("“", "").replace("”", "").trim();
                    quote = new Quote(quoteText, quoteAuthor);
                    break;
                } else {
                    LogDispatcher.error("AlarmFlex Quote", "Could not get quote number " + lineNumber);
                }
            }
        } catch (IOException e) {
            LogDispatcher.errorThrowable(e, "Error when getting random quote");
        }
        return quote;
    }

    /**
     * Counts '\n' bytes in 1024-byte chunks. A final line without a trailing newline is therefore
     * not counted and can never be chosen.
     */
    private static int countLines(final Context context, final int quoteFileId) throws IOException {
        final InputStream inputStream = context.getResources().openRawResource(quoteFileId);
        try {
            final byte[] buffer = new byte[1024];
            int count = 0;
            int readChars;
            while ((readChars = inputStream.read(buffer)) != -1) {
                for (int i = 0; i < readChars; ++i) {
                    if (buffer[i] == '\n') {
                        ++count;
                    }
                }
            }
            return count;
        } finally {
            inputStream.close();
        }
    }
}
