// Stand-in for the Alibaba network SDK's finish-event extra (network.base.extra): nothing is measured, so it carries nothing.
package network.base.extra;

import java.io.Serializable;

public class FinishExtra implements Serializable {
}
