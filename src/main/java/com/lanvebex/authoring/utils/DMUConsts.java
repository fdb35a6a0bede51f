package com.lanvebex.authoring.utils;

/**
 * The policies of the validation objects: references and representations, connections, ports.
 */
public final class DMUConsts {

    public static final String VPLM_SMB_Evaluation = "VPLM_SMB_Evaluation";
    public static final String VPLM_SMB_CX_Evaluation = "VPLM_SMB_CX_Evaluation";
    public static final String VPLM_SMB_PORT_Evaluation = "VPLM_SMB_PORT_Evaluation";

    private DMUConsts() {
    }
}
