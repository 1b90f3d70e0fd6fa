/*
 * Declares access to saved search filters, namely hidden mode, radius, sex and age bounds, and
 * saving and loading them as one SearchContent.
 */
package ru.evdedor.dating.prefs;

import ru.evdedor.dating.api.responses.content.SearchContent;
import ru.evdedor.dating.utils.Sex;

public interface SettingsSearchPrefs {
  boolean isHiddenMode();

  int getRadiusTo();

  Sex getSex();

  int getAgeFrom();

  int getAgeTo();

  void storeSearchSettings(SearchContent search);

  SearchContent loadSearchSettings();

  void clear();
}
