/*
 * Holds PushSettings under push_settings. The second constructor turns an enum-keyed map into the
 * string-keyed form, using enum names as keys so that convert reads them back.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.annotations.SerializedName

class PushSettingsWrapper {
	@SerializedName("push_settings")
	var pushSettings: PushSettings? = null
		private set
	
	
	
	constructor()
	
	constructor(settings: Map<PushName, Boolean>) {
		val pushSettings = PushSettings()
		
		val map = HashMap<String, Boolean>()
		
		settings.forEach {
			map[it.key.name] = it.value
		}
		
		pushSettings.pushes = map
		
		this.pushSettings = pushSettings
	}
}
