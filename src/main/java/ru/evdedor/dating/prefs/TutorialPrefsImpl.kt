/*
 * Backs the tutorial flags with booleans in Prefs. Each getter reads its key with false as the
 * default, and each reset method stores true under that same key. clear writes false back.
 */
package ru.evdedor.dating.prefs

class TutorialPrefsImpl(private val mPrefs: Prefs) : TutorialPrefs {
    override val isFirstShowed: Boolean
        get() = mPrefs.getBoolean(KEY_FIRST_SHOWED, false)

    /**
     * Stores true, so isFirstShowed reads true until clear runs.
     */
    override fun resetFirstShowed() {
        mPrefs.putBoolean(KEY_FIRST_SHOWED, true)
    }

    override val isSecondShowed: Boolean
        get() = mPrefs.getBoolean(KEY_SECOND_SHOWED, false)

    override fun resetSecondShowed() {
        mPrefs.putBoolean(KEY_SECOND_SHOWED, true)
    }

    override val isFirstDiscussionShowed: Boolean
        get() = mPrefs.getBoolean(KEY_DISCUSSION_FIRST_SHOWED, false)

    override fun resetFirstDiscussionShowed() {
        mPrefs.putBoolean(KEY_DISCUSSION_FIRST_SHOWED, true)
    }

    /**
     * Writes false to all five keys, so every getter here returns false afterwards.
     */
    override fun clear() {
        mPrefs.putBoolean(KEY_FIRST_SHOWED, false)
        mPrefs.putBoolean(KEY_SECOND_SHOWED, false)
        mPrefs.putBoolean(KEY_THIRD_SHOWED, false)
        mPrefs.putBoolean(KEY_FOURTH_SHOWED, false)
        mPrefs.putBoolean(KEY_DISCUSSION_FIRST_SHOWED, false)
    }

    companion object {
        /**
         * These strings are the persisted keys; changing one makes previously stored flags read as
         * false.
         */
        private const val KEY_FIRST_SHOWED = "tutorial_first_showed"
        private const val KEY_SECOND_SHOWED = "tutorial_second_showed"
        private const val KEY_THIRD_SHOWED = "tutorial_third_showed"
        private const val KEY_FOURTH_SHOWED = "tutorial_fourth_showed"
        private const val KEY_DISCUSSION_FIRST_SHOWED = "tutorial_discusion_first_showed"
    }
}
