// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk): nothing registers or is delivered.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
