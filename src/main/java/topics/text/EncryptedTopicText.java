/*
 * Turns an ad-services EncryptedTopic into text through its own toString, adding no formatting.
 */
package topics.text;

import android.adservices.topics.EncryptedTopic;

public abstract class EncryptedTopicText {
    public static String topicToString(EncryptedTopic encryptedTopic) {
        return encryptedTopic.toString();
    }
}
