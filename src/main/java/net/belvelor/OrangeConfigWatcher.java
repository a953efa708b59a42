/*
 * Config listener that is built with the DefaultBackend but stores no state.
 */
package net.belvelor;

import com.taobao.orange.OrangeConfigListenerV1;

class OrangeConfigWatcher implements OrangeConfigListenerV1 {
    OrangeConfigWatcher(DefaultBackend config) {

    }
}
