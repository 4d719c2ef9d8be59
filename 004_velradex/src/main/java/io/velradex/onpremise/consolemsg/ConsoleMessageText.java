/*
 * Turns a console message's template lines into final text: each line gets its technology,
 * date-time and caller placeholders filled in, then indented url and code lines are appended when
 * the message has them but no template mentions them. The message's url and code are first merged
 * into the placeholders, so a template's {{url}} or {{code}} tag is filled from the message.
 * getTextLines returns one entry per template line plus up to two extra lines, and getText joins
 * those entries with single spaces.
 */
package io.velradex.onpremise.consolemsg;

import io.velradex.onpremise.agents.infra.logging.status.PlaceholdersKey;
import io.velradex.onpremise.agents.infra.logging.status.PlaceholdersValues;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConsoleMessageText {

  private static final String MULTILINE_INDENT = "  ";
  private static final String DEFAULT_URL_LABEL_TEXT = "Read more here: ";
  private static final String DEFAULT_CODE_LABEL_TEXT = "Code: ";

  private static final String TECHNOLOGY = "{{technology}}";
  private static final String TECHNOLOGY_JAVA = "java";
  private static final String DATE_TIME = "{{dateTime}}";
  private static final String URL = "{{url}}";
  private static final String CODE = "{{code}}";

  /**
   * Because the appended lines start with a two-space indent, a template ["Agent started"] with
   * url u yields "Agent started   Read more here: u", with three spaces between the two parts.
   */
  public static String getText(ConsoleMessage consoleMessage, PlaceholdersValues placeholdersValues) {
    return String.join(" " , getTextLines(consoleMessage, placeholdersValues));
  }

  public static List<String> getTextLines(ConsoleMessage consoleMessage, PlaceholdersValues placeholdersValues) {

    // Done before the loop so the message's url and code fill {{url}} and {{code}} like any other
    // placeholder; values the caller already set for those keys win.
    placeholdersValues = enrichPlaceholdersUrlCodeIfNeeded(consoleMessage, placeholdersValues);

    List<String> lines = new ArrayList<>();
    for (String line : consoleMessage.getTemplates()) {
      if (line.contains(TECHNOLOGY)) {
        line = line.replace(TECHNOLOGY, TECHNOLOGY_JAVA);
      }
      if (line.contains(DATE_TIME)) {
        // The time is read separately for each line holding the tag, so two lines can show
        // slightly different times.
        line = line.replace(DATE_TIME, formatCurrentDateTime());
      }
      // Stays null only when the caller gave no placeholders and the message has neither url nor
      // code, so only the technology and date-time tags are replaced.
      if (placeholdersValues != null) {
        for (Map.Entry<PlaceholdersKey, String> entry : placeholdersValues.getMap().entrySet()) {
          String placeholderKey = entry.getKey().getKey();
          String placeholderValue = entry.getValue();
          // Loop the replace, the value can contain placeholder and we want to override all
          while (line.contains(placeholderKey) && (placeholderValue == null || !placeholderValue.contains(placeholderKey))) {
            line = line.replace(placeholderKey, placeholderValue == null ? "-" : placeholderValue);
          }
        }
      }

      lines.add(line);
    }

    appendUrlCodeLinesIfNeeded(consoleMessage, lines);

    return lines;
  }

  private static String formatCurrentDateTime() {
    // Formats the current time in the JVM's default zone as ISO-8601 including its UTC offset.
    ZonedDateTime now = ZonedDateTime.now();
    return now.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
  }

  public static List<String> getTextLines(ConsoleMessage consoleMessage) {
    return getTextLines(consoleMessage, null);
  }

  /**
   * Adds the url and/or code of the consoleMessage to the placeholders,
   * unless the placeholders already have values for them.
   * @param consoleMessage the message
   * @param placeholdersValues the placeholders
   * @return the updated placeholder
   */
  private static PlaceholdersValues enrichPlaceholdersUrlCodeIfNeeded(ConsoleMessage consoleMessage, PlaceholdersValues placeholdersValues) {

    if (StringUtils.isNotEmpty(consoleMessage.getUrl()) || StringUtils.isNotEmpty(consoleMessage.getCode())) {
      if (placeholdersValues == null) {
        placeholdersValues = new PlaceholdersValues();
      }

      if (StringUtils.isNotEmpty(consoleMessage.getUrl()) &&
          !placeholdersValues.getMap().containsKey(PlaceholdersKey.URL)) {
        placeholdersValues.with(PlaceholdersKey.URL, consoleMessage.getUrl());
      }

      if (StringUtils.isNotEmpty(consoleMessage.getCode()) &&
          !placeholdersValues.getMap().containsKey(PlaceholdersKey.CODE)) {
        placeholdersValues.with(PlaceholdersKey.CODE, consoleMessage.getCode());
      }
    }

    return placeholdersValues;
  }

  private static void appendUrlCodeLinesIfNeeded(ConsoleMessage consoleMessage, List<String> result) {
    // If url and/or code defined on console and not defined in template, add it as a new line
    if (StringUtils.isNotEmpty(consoleMessage.getUrl()) &&
        consoleMessage.getTemplates().stream().noneMatch(line -> line.contains(URL))) {
      // Checks the raw templates, not the substituted lines, so a template that already shows
      // {{url}} gets the url inline and no extra line.
      result.add(MULTILINE_INDENT + DEFAULT_URL_LABEL_TEXT + consoleMessage.getUrl());
    }

    if (StringUtils.isNotEmpty(consoleMessage.getCode()) &&
        consoleMessage.getTemplates().stream().noneMatch(line -> line.contains(CODE))) {
      result.add(MULTILINE_INDENT + DEFAULT_CODE_LABEL_TEXT + consoleMessage.getCode());
    }

  }

}
