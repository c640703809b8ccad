/*
 * Pairs a bucketName with a Credential; OSSResult carries it as body.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class OSSBody implements Serializable {
    private static final long serialVersionUID = 1L;

    public String bucketName;
    public Credential credentials;
}
