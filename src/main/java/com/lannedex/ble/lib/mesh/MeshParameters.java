/*
 * Scan filter entry holding a mesh name, its password and an enable flag. The scanners compare
 * advertised names with getNameBytes and copy the password into the peripheral they build. The
 * no-argument form uses the built-in defaults.
 */
package com.lannedex.ble.lib.mesh;

import com.lannedex.ble.lib.scan.Parameters;

public class MeshParameters extends Parameters {
    public static final String MESH_PASSWORD="5188";//mesh 密码
    public static final String MESH_NAME="LEMesh";//mesh 名称
    public String meshName;
    public String meshPassword;
    public boolean enable;

    public MeshParameters(){
        this(MESH_NAME,MESH_PASSWORD);
    }

    public MeshParameters(String meshName, String meshPassword){
        this.meshName=meshName;
        this.meshPassword=meshPassword;
        enable=true;
    }

    public MeshParameters(boolean enable,int rssi,int connectInterval,String meshName,String meshPassword) {
        super(enable,rssi,connectInterval);
        this.enable = enable;
        this.meshName = meshName;
        this.meshPassword = meshPassword;
    }

    /**
     * Encodes with the platform default charset, and matching needs exact byte equality, so a
     * non-ASCII name depends on that charset.
     */
    public byte[] getNameBytes(){
        return meshName.getBytes();
    }

}
