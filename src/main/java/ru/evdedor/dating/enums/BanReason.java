/*
 * Lists ban reasons, each with a one-based integer code.
 */
package ru.evdedor.dating.enums;

public enum BanReason {
  OBSCENE_LANGUAGE,
  OBSCENE_PHOTO,
  SPAM,
  MOLESTATION;

  public int toInt() {
    // Codes follow declaration order, so OBSCENE_LANGUAGE is 1 and MOLESTATION is 4. Reordering
    // the constants changes the codes.
    return ordinal() + 1;
  }
}
