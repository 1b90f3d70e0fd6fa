/*
 * Holds an in-app billing response code with a readable message built from IabHelper's description
 * of that code. A code of zero counts as success.
 */
package ru.evdedor.dating.inapp;

public class IabResult {
  int mResponse;
  String mMessage;

  public IabResult(int response, String message) {
    mResponse = response;
    // A null or blank message falls back to the description alone. Otherwise the description is
    // appended as "<message> (response: <description>)".
    if (message == null || message.trim().length() == 0) {
      mMessage = IabHelper.getResponseDesc(response);
    } else {
      mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }
  }

  public String getMessage() {
    return mMessage;
  }

  public boolean isSuccess() {
    return mResponse == 0;
  }

  public boolean isFailure() {
    return !isSuccess();
  }

  @Override
  public String toString() {
    return "IabResult: " + getMessage();
  }
}
