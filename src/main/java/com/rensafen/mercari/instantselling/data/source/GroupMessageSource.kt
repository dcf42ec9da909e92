/*
 * Declares a blocking fetch of one group's message packets by id, which may return null or throw
 * IOException.
 */
package com.rensafen.mercari.instantselling.data.source

import com.rensafen.mercari.instantselling.data.statemachine.MessagePacket
import java.io.IOException

interface GroupMessageSource {
    @Throws(IOException::class)
    fun getGroupMessages(groupID : String) : List<MessagePacket>?
}
