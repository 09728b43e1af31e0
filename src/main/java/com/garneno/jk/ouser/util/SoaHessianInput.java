package com.garneno.jk.ouser.util;

import java.io.InputStream;

import com.caucho.hessian.io.Hessian2Input;

/**
 * Hessian 2 reader used by StreamUtil to read back what SoaHessianOutput wrote.
 */
public class SoaHessianInput extends Hessian2Input {

    public SoaHessianInput(InputStream is) {
        super(is);
    }
}
