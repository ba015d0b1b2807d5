/*
 * Checks a value against a pattern from the management-info response, logging rather than throwing
 * on a bad pattern.
 */
package com.raldatra.android.feature.management_information;

import com.raldatra.android.util.InstanceLogger;
import com.raldatra.android.util.Logger;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegexValidator {

  private static final String TAG = Logger.truncateTag(RegexValidator.class.getSimpleName());
  private final InstanceLogger logger;

  public RegexValidator(InstanceLogger logger) {this.logger = logger;}

  public boolean matches(String pattern, String value) {
    try {
      Pattern patternObject = Pattern.compile(pattern);
      // A null value is tested as empty, and matches() needs the whole input to fit, so \d+
      // rejects "12a".
      String input = value == null ? "" : value;
      return patternObject.matcher(input).matches();
    } catch (PatternSyntaxException e) {
      logger.logError(TAG, "Invalid regex pattern in the user organization management info response " + pattern);
    }
    return false;
  }
}
