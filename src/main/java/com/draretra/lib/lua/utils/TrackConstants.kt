/*
 * Holds fixed string labels for service names and charge types, read as companion properties of
 * nested classes, such as TrackConstants.ServiceProviderUsageServiceName.SMS.
 */
package com.draretra.lib.lua.utils

object TrackConstants {
    class ServiceProviderUsageServiceName {
        /**
         * These are var, not const, so any code can reassign a label at run time, and later
         * readers see the change.
         */
        companion object {
            var SMS = "SMS"
            var Translate = "Translate"
            var STT = "STT"
            var TTS = "TTS"
            /**
             * The stored text has a space where the property name has an underscore.
             */
            var Audio_Call = "Audio Call"
            var Video_Call = "Video Call"
            var Local_Recording = "Local Recording"
            var Audio_Cloud_Recording = "Audio Cloud Recording"
            var Recording = "Recording"
            var Live_Streaming = "Live Streaming"
            var Video_Cloud_Recording = "Video Cloud Recording"
            var SES = "SES"
            var PhoneVerify = "PhoneVerify"
            var Moderation = "Moderation"
            var Detection = "Detection"
            var Maps = "Maps"
            var OCR = "OCR"
            var Whiteboard = "Whiteboard"
        }
    }
    class ServiceProviderUsageServiceChargeType {
        companion object {
            var Times = "Times"
            var Duration = "Duration"
            var Characters = "Characters"
        }
    }
}
