package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.core.XLinkInterceptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Description : 会话行为的拦截器
 */

public interface PairingSessionActionInterceptor extends XLinkInterceptor {

    /**
     * 生成可读的本地配对会话
     *
     * @param deviceTag 设备标识，不能为空，格式为 [mac:pid]
     * @param pid       设备类型，不能为空
     * @return 配对会话
     */
    @NotNull
    PairingReadable generatePairingSessionForLocal(String deviceTag, String pid);

    /**
     * 生成可读的网络配对会话
     *
     * @param deviceTag        设备标识，不能为空，格式为 [mac:pid]
     * @param pairingId        字节长度为2
     * @param pairingSignature 配对签名，长度不能为空
     * @return 可读配对会话
     */
    @NotNull
    PairingReadable generatePairingSessionForCloud(String deviceTag, short pairingId, @NotNull byte[] pairingSignature);

    /**
     * 获取可读配对会话
     *
     * @param deviceTag 设备标识，不能为空，格式为 [mac:pid]
     * @return 可读配对会话
     */
    @Nullable
    PairingReadable getReadablePairingSession(String deviceTag);

    /**
     * 更新配对会话
     *
     * @param deviceTag        设备标识，不能为空，格式为 [mac:pid]
     * @param pairingId        字节长度为2
     * @param pairingSignature 配对签名，长度不能为空
     * @return true 更新成功，false 更新失败
     */
    boolean updatePairingSession(String deviceTag, short pairingId, byte[] pairingSignature);

    /**
     * 删除配对会话
     * @param deviceTag 设备标识，不能为空，格式为 [mac:pid]
     */
    void deletePairingSession(String deviceTag);

    /**
     * 更新一个握手会话
     *
     * @param deviceTag       设备标识，不能为空，格式为 [mac:pid]
     * @param pairingSId      配对会话ID不能为空，不能为空
     * @param handshakeSId    握手会话ID，不能为空
     * @param handshakeSecret 握手会话密钥，不能为空
     * @return true 更新成功，false 更新失败
     */
    boolean updateHandshakeSession(String deviceTag, String pairingSId, String handshakeSId, byte[] handshakeSecret);

    /**
     *
     * @param result 待加入配对信息的 json
     */
    void getPairInfoJson(@NotNull JSONObject result);

}
