/*
 * Listener with no behaviour; its InitTask argument is not kept.
 */
package net.dralafen;

class PreloadListener implements Listener {

    PreloadListener(InitTask initTask) {

    }
}
