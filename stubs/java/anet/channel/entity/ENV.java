// Stand-in for the Alibaba network SDK (anet.channel): plain local versions of the helpers the vendored network code calls; nothing is monitored or reported.
package anet.channel.entity;

public enum ENV {
    ONLINE
}
