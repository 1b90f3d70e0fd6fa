/*
 * Classifies an API Response as OK or FAILED and attaches the response to the chosen constant for
 * a later error-code lookup.
 */
package ru.evdedor.dating.loaders.result;

import ru.evdedor.dating.api.responses.Response;

public enum LoaderResult {
  OK,
  FAILED;

  /**
   * Enum constants are single shared instances, so each getResult call overwrites the response
   * seen by every earlier holder of the same constant.
   */
  public Response response;

  public static LoaderResult getResult(final Response response) {
    final LoaderResult result;
    // A missing response counts as OK.
    if (response == null) {
      result = OK;
    } else if (response.code == 0 && response.errors == null) {
      result = OK;
    } else {
      result = FAILED;
    }
    result.response = response;
    return result;
  }

  /**
   * Reports an error code only when code is 0 and errors is non-empty. A result with a nonzero
   * code gives null.
   */
  public Integer getFirstErrorCode() {
    return response != null
        && response.code == 0
        && response.errors != null
        && !response.errors.isEmpty()
        ? Integer.valueOf(response.errors.get(0).code)
        : null;
  }
}
