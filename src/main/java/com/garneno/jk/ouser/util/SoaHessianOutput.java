package com.garneno.jk.ouser.util;

import java.io.OutputStream;

import com.caucho.hessian.io.Hessian2Output;

/**
 * Hessian 2 writer used by StreamUtil to serialize cached objects.
 */
public class SoaHessianOutput extends Hessian2Output {

    public SoaHessianOutput(OutputStream os) {
        super(os);
    }
}
