package com.symedex.bildkontakte.utils

import com.symedex.bildkontakte.BildkontakteApp
import de.velvetia.bildkontakte.R

class Util {


    /**
     * Values are read from resources once on first access and then kept, so they do not follow
     * later locale changes.
     */
    object strings {
        val supportEmailAddress: String by lazy { fromResources(R.string.imprint_mail_bildkontakte) }

        val regCodeEmailSubject: String by lazy {fromResources(R.string.regcode_email_title)}

        fun fromResources(res: Int): String {
            return BildkontakteApp.instance.resources.getString(res)
        }
    }
}
