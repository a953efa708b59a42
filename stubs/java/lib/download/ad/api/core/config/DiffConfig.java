// Stand-in for the ByteDance ad-download SDK API (lib.download.ad): the interfaces that the app's download models implement.
package lib.download.ad.api.core.config;

public class DiffConfig {
}
