/*
 * Callback for an OSS operation result, passing a success flag and a file object.
 */
package org.x.event;

/**
 * OSS结果推送
 */

public interface OssEvent {

    void onComplete(boolean isOk, Object file);
}
