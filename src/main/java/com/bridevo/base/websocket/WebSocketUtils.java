/*
 * Turns a raw frame into parseable JSON by dropping surrounding quotes and stripping backslashes.
 */
package com.bridevo.base.websocket;

public class WebSocketUtils {
    public static String formatSocketString(String json) {
        String validJson =
                (!json.startsWith("\"")) ?
                        json :
                            json.substring(1, json.length() - 1);

        return validJson
                .replaceAll("\\\\u", "#uu#")
                .replaceAll("\\\\n", "#nn#")
                .replaceAll("\\\\", "")
                .replaceAll("#uu#", "\\\\u")
                .replaceAll("<br />#nn#", "\\\\n")
                .replaceAll("#nn#", "\\\\n")
                .replaceAll("<br />n", "\\\\n")
                .replaceAll("&lt;br /&gt;n", "\\\\n");
     }
}
