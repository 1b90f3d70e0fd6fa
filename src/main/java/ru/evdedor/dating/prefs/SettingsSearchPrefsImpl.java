/*
 * Saves search filters from a SearchContent into separate Prefs keys and rebuilds a SearchContent
 * from them. Unset values fall back to radius 2 to 50, age 18 to 28 and hidden mode off, the same
 * values clear writes. Sex is stored as one integer: a multi-element choice collapses to BOTH and
 * expands back to woman and man on load.
 */
package ru.evdedor.dating.prefs;

import ru.evdedor.dating.api.responses.content.SearchContent;
import ru.evdedor.dating.utils.Sex;

public class SettingsSearchPrefsImpl implements SettingsSearchPrefs {

  private final Prefs mPrefs;

  public SettingsSearchPrefsImpl(Prefs prefs) {
    mPrefs = prefs;
  }

  private void setHiddenMode(boolean hiddenMode) {
    mPrefs.putBoolean("search_hidden_mode", hiddenMode);
  }

  @Override
  public boolean isHiddenMode() {
    return mPrefs.getBoolean("search_hidden_mode", false);
  }

  private void setRadiusFrom(int radius) {
    mPrefs.putInt("search_radius_from", radius);
  }

  private void setRadiusTo(int radius) {
    mPrefs.putInt("search_radius_to", radius);
  }

  public int getRadiusFrom() {
    return mPrefs.getInt("search_radius_from", 2);
  }

  @Override
  public int getRadiusTo() {
    return mPrefs.getInt("search_radius_to", 50);
  }

  private void setSex(Sex sex) {
    mPrefs.putInt("search_sex", sex.toInt());
  }

  @Override
  public Sex getSex() {
    // Unlike the other getters this one has no default. Before any save, the result is whatever
    // Sex.fromInt returns for an absent value.
    return Sex.fromInt(mPrefs.getInt("search_sex"));
  }

  private void setAgeFrom(int age) {
    mPrefs.putInt("search_age_from", age);
  }

  @Override
  public int getAgeFrom() {
    return mPrefs.getInt("search_age_from", 18);
  }

  private void setAgeTo(int age) {
    mPrefs.putInt("search_age_to", age);
  }

  @Override
  public int getAgeTo() {
    return mPrefs.getInt("search_age_to", 28);
  }

  @Override
  public void storeSearchSettings(SearchContent search) {
    // A null search is ignored, so earlier values stay. Otherwise distance, age and sex must be
    // non-null and sex non-empty, or a NullPointerException or ArrayIndexOutOfBoundsException
    // follows.
    if (search != null) {
      setHiddenMode(search.invisible);
      setRadiusFrom(search.distance.from);
      setRadiusTo(search.distance.to);
      setAgeFrom(search.age.from);
      setAgeTo(search.age.to);

      // Any array longer than one, such as {WOMAN, MAN}, becomes BOTH. A single entry is stored as
      // itself.
      if (search.sex.length > 1) {
        setSex(Sex.BOTH);
      } else {
        setSex(search.sex[0]);
      }
    }
  }

  @Override
  public SearchContent loadSearchSettings() {
    // This initial pair stays the result if getSex matches none of the three cases. A null from
    // getSex makes the switch throw NullPointerException.
    Sex[] sex = {Sex.WOMAN, Sex.MAN};

    switch (getSex()) {
      case BOTH:
        sex = new Sex[] {Sex.WOMAN, Sex.MAN};
        break;
      case WOMAN:
        sex = new Sex[] {Sex.WOMAN};
        break;
      case MAN:
        sex = new Sex[] {Sex.MAN};
        break;
    }

    // The argument order is age from, age to, radius from, radius to, sex, hidden mode. Most of
    // these are ints, so swapping two of them compiles and mixes up the filters.
    return new SearchContent(
        getAgeFrom(), getAgeTo(), getRadiusFrom(), getRadiusTo(), sex, isHiddenMode());
  }

  @Override
  public void clear() {
    setHiddenMode(false);
    setRadiusFrom(2);
    setRadiusTo(50);
    setSex(Sex.BOTH);
    setAgeFrom(18);
    setAgeTo(28);
  }
}
