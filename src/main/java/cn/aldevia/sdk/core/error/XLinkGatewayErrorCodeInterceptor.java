/*
 * Maps numeric gateway result codes to XLinkErrorDesc entries, each holding a symbolic name and a
 * Chinese description. The constructor fills one private HashMap, and no other code writes to it.
 * The two interface methods only read that map, so every lookup sees the complete table once
 * construction has finished. getErrorDesc returns the matching entry, and containsErrorCode
 * answers whether a code is known at all.
 */
package cn.aldevia.sdk.core.error;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Answers codes purely by table lookup. The table groups codes by operation in blocks of a
 * hundred. A code ending in 00 is that operation's success, and the next values are its failures.
 * For example, 605400 is the success of adding a category and 605401 to 605405 are its failures.
 */
public class XLinkGatewayErrorCodeInterceptor implements ErrorCodeInterceptor {

    /**
     * An instance field, so each interceptor builds its own table. With capacity 128 and HashMap's
     * default load factor of 0.75, the map only resizes past 96 entries. The table holds fewer
     * than that, so filling it never rehashes.
     */
    private final Map<Integer, XLinkErrorDesc> ERROR_CODE_DESC= new HashMap<Integer, XLinkErrorDesc>(128);


    /**
     * All entries must be added here, because the map is private and is not written anywhere else.
     * A code missing from this list can never be found by either lookup method.
     */
    public XLinkGatewayErrorCodeInterceptor() {

        ERROR_CODE_DESC.put(601900, new XLinkErrorDesc("SEARCH_SUB_DEVICE_SUCCESS", " 网关搜索网关子设备成功"));

        ERROR_CODE_DESC.put(602100, new XLinkErrorDesc("PAIRING_SUB_DEVICE_SUCCESS", " 发起网关配对网关子设备成功"));
        ERROR_CODE_DESC.put(602101, new XLinkErrorDesc("PAIRING_SUB_DEVICE_FAIL_REACH_PAIRING_LIMIT", " 发起网关配对网关子设备失败，配对数已达上限"));
        ERROR_CODE_DESC.put(602102, new XLinkErrorDesc("PAIRING_SUB_DEVICE_FAIL_DEVICE_NOT_EXIST", " 发起网关配对网关子设备失败，设备不存在"));
        ERROR_CODE_DESC.put(602103, new XLinkErrorDesc("PAIRING_SUB_DEVICE_FAIL_DEVICE_OFFLINE", " 发起网关配对网关子设备失败，设备不在线"));

        ERROR_CODE_DESC.put(602300, new XLinkErrorDesc("SESSION_HANDSHAKE_SUB_DEVICE_SUCCESS", " APP通过网关与子设备开启会话成功"));
        ERROR_CODE_DESC.put(602301, new XLinkErrorDesc("SESSION_HANDSHAKE_SUB_DEVICE_FAIL_MAC_INVALID", " APP通过网关与子设备开启会话，Mac不合法"));
        ERROR_CODE_DESC.put(602302, new XLinkErrorDesc("SESSION_HANDSHAKE_SUB_DEVICE_FAIL_DEVICE_OFFLINE", " APP通过网关与子设备开启会话失败，设备不在线"));

        ERROR_CODE_DESC.put(602500, new XLinkErrorDesc("UNPAIRING_SUB_DEVICE_SUCCESS", " 取消配对网关子设备成功"));
        // Unpairing has only its success code and 602502. So 602501 is absent and a lookup for it
        // returns null.
        ERROR_CODE_DESC.put(602502, new XLinkErrorDesc("UNPAIRING_SUB_DEVICE_FAIL_DEVICE_NOT_EXIST", " 取消配对网关子设备失败，设备不存在"));

        ERROR_CODE_DESC.put(602700, new XLinkErrorDesc("GET_DEVICE_ATTRIBUTE_SUCCESS", " 获取网关子设备属性成功"));

        ERROR_CODE_DESC.put(602900, new XLinkErrorDesc("SET_DEVICE_ATTRIBUTE_SUCCESS", " 设置网关子设备属性成功"));

        ERROR_CODE_DESC.put(603100,  new XLinkErrorDesc("GET_DEVICE_STATUS_SUCCESS", " 获取网关子设备状态成功"));

        ERROR_CODE_DESC.put(603400,  new XLinkErrorDesc("GET_SUB_DEVICE_LIST_SUCCESS", " 获取网关下已配对的子设备列表成功"));

        ERROR_CODE_DESC.put(603600,  new XLinkErrorDesc("GET_SUB_DEVICE_TICKET_SUCCESS", " 通过网关获取子设备ticket成功"));
        ERROR_CODE_DESC.put(603601,  new XLinkErrorDesc("GET_SUB_DEVICE_TICKET_FAIL_UNKNOWN_TICKET_TYPE", " 通过网关获取子设备ticket失败，未知ticket type"));
        ERROR_CODE_DESC.put(603602,  new XLinkErrorDesc("GET_SUB_DEVICE_TICKET_FAIL_UNKNOWN_DEVICE", " 通过网关获取子设备ticket失败，未知设备"));

        ERROR_CODE_DESC.put(605400, new XLinkErrorDesc("CATEGORY_ADD_SUCCESS", " 添加分组数据成功"));
        ERROR_CODE_DESC.put(605401, new XLinkErrorDesc("CATEGORY_ADD_FAIL_PARENT_ID_NOT_EXIST", " 添加分组数据失败，parent id不存在"));
        ERROR_CODE_DESC.put(605402, new XLinkErrorDesc("CATEGORY_ADD_FAIL_REACH_CATEGORY_LIMIT", " 添加分组数据失败，分组已满"));
        ERROR_CODE_DESC.put(605403, new XLinkErrorDesc("CATEGORY_ADD_FAIL_DATA_INVALID", " 添加分组数据失败，数据不合法或分组ID错误"));
        ERROR_CODE_DESC.put(605404, new XLinkErrorDesc("CATEGORY_ADD_FAIL_PARENT_ID_INVALID", " 添加分组数据失败,父分组ID无效"));
        ERROR_CODE_DESC.put(605405, new XLinkErrorDesc("CATEGORY_ADD_FAIL_NAME_NOT_EXIST_OR_INVALID", " 添加分组数据失败,分组名称为空或者无效"));

        ERROR_CODE_DESC.put(605600, new XLinkErrorDesc("CATEGORY_REMOVE_SUCCESS", " 删除分组数据成功"));
        ERROR_CODE_DESC.put(605601, new XLinkErrorDesc("CATEGORY_REMOVE_FAIL_CATEGORY_ID_NOT_EXIST", " 删除分组数据失败， id不存在"));
        ERROR_CODE_DESC.put(605603, new XLinkErrorDesc("CATEGORY_REMOVE_FAIL_DATA_INVALID", " 删除分组数据失败，数据不合法或分组ID错误"));
        ERROR_CODE_DESC.put(605604, new XLinkErrorDesc("CATEGORY_REMOVE_FAIL_PARENT_ID_INVALID", " 删除分组数据失败,父分组ID无效"));
        // The suffix 99 marks an unknown failure within a block. The same pattern appears for
        // triggers at 608699.
        ERROR_CODE_DESC.put(605699, new XLinkErrorDesc("CATEGORY_REMOVE_FAIL_UNKNOWN", " 删除分组数据失败,未知错误"));

        ERROR_CODE_DESC.put(605800, new XLinkErrorDesc("CATEGORY_GET_LIST_SUCCESS", " 获取分组数据成功"));
        ERROR_CODE_DESC.put(605801, new XLinkErrorDesc("CATEGORY_GET_LIST_FAIL_PARAM_INVALID", " 获取分组数据失败，参数错误"));

        ERROR_CODE_DESC.put(606000, new XLinkErrorDesc("CATEGORY_UPDATE_SUCCESS", " 更新分组数据成功"));
        ERROR_CODE_DESC.put(606001, new XLinkErrorDesc("CATEGORY_UPDATE_FAIL_CATEGORY_ID_NOT_EXIST", " 更新分组数据失败,分组不存在"));
        ERROR_CODE_DESC.put(606005, new XLinkErrorDesc("CATEGORY_UPDATE_FAIL_NAME_NOT_EXIST_OR_INVALID", " 更新分组数据失败,分组名称错误或名称长度为0"));

        ERROR_CODE_DESC.put(606400, new XLinkErrorDesc("CATEGORY_ADD_DEVICE_SUCCESS", " 添加设备到分组成功"));
        ERROR_CODE_DESC.put(606401, new XLinkErrorDesc("CATEGORY_ADD_DEVICE_FAIL", " 添加设备到分组失败"));

        ERROR_CODE_DESC.put(606600, new XLinkErrorDesc("CATEGORY_REMOVE_DEVICE_SUCCESS", " 从分组中删除设备成功"));
        ERROR_CODE_DESC.put(606601, new XLinkErrorDesc("CATEGORY_REMOVE_DEVICE_FAIL", " 从分组中删除设备失败"));

        ERROR_CODE_DESC.put(606800, new XLinkErrorDesc("CATEGORY_GET_DEVICE_LIST_SUCCESS", " 获取分组的设备列表成功"));
        ERROR_CODE_DESC.put(606801, new XLinkErrorDesc("CATEGORY_GET_DEVICE_LIST_FAIL", " 获取分组的设备列表失败"));

        ERROR_CODE_DESC.put(607000, new XLinkErrorDesc("CATEGORY_SET_DATAPOINT_SUCCESS", " 设置某分组下某类型设备的数据端点成功"));
        ERROR_CODE_DESC.put(607001, new XLinkErrorDesc("CATEGORY_SET_DATAPOINT_FAIL", " 设置某分组下某类型设备的数据端点失败"));

        ERROR_CODE_DESC.put(608400, new XLinkErrorDesc("TRIGGER_ADD_SUCCESS", " 添加触发器成功"));
        ERROR_CODE_DESC.put(608401, new XLinkErrorDesc("TRIGGER_ADD_FAIL", " 添加触发器失败"));

        ERROR_CODE_DESC.put(608600, new XLinkErrorDesc("TRIGGER_REMOVE_SUCCESS", " 删除触发器成功"));
        ERROR_CODE_DESC.put(608601, new XLinkErrorDesc("TRIGGER_REMOVE_FAIL_ID_INVALID", " 删除触发器失败,id无效"));
        ERROR_CODE_DESC.put(608699, new XLinkErrorDesc("TRIGGER_REMOVE_FAIL_UNKNOWN", " 删除触发器失败,未知错误"));

        ERROR_CODE_DESC.put(608800, new XLinkErrorDesc("TRIGGER_UPDATE_SUCCESS", " 修改触发器成功"));
        ERROR_CODE_DESC.put(608801, new XLinkErrorDesc("TRIGGER_UPDATE_FAIL_ID_INVALID", " 修改触发器失败,id无效"));

        ERROR_CODE_DESC.put(609000, new XLinkErrorDesc("TRIGGER_GET_LIST_SUCCESS", " 获取触发器成功"));
        ERROR_CODE_DESC.put(609001, new XLinkErrorDesc("TRIGGER_GET_LIST_FAIL", " 获取触发器失败"));

        ERROR_CODE_DESC.put(609200, new XLinkErrorDesc("TRIGGER_EXECUTE_SUCCESS", " 执行触发器成功"));
        ERROR_CODE_DESC.put(609201, new XLinkErrorDesc("TRIGGER_EXECUTE_FAIL_ID_INVALID", " 执行触发器失败,id无效"));

        ERROR_CODE_DESC.put(609400, new XLinkErrorDesc("TRIGGER_BATCH_ADD_SUCCESS", " 添加触发器并自动关联成功"));
        // This entry is put under 609401, the same key as the next line.
        ERROR_CODE_DESC.put(609401, new XLinkErrorDesc("TRIGGER_BATCH_ADD_FAIL", " 添加触发器并自动关联失败"));
        // HashMap.put replaces the value for an existing key. After construction, 609401 therefore
        // maps to TRIGGER_BATCH_ADD_PARAMS_INVALID, and the entry from the line above is gone.
        ERROR_CODE_DESC.put(609401, new XLinkErrorDesc("TRIGGER_BATCH_ADD_PARAMS_INVALID", " 添加触发器并自动关联失败,触发器数据长度错误"));

        ERROR_CODE_DESC.put(609600, new XLinkErrorDesc("TRIGGER_BATCH_REMOVE_SUCCESS", " 批量删除触发器成功"));
        ERROR_CODE_DESC.put(609601, new XLinkErrorDesc("TRIGGER_BATCH_REMOVE_FAIL", " 批量删除触发器失败"));

        ERROR_CODE_DESC.put(609800, new XLinkErrorDesc("TRIGGER_BATCH_UPDATE_SUCCESS", " 批量修改触发器成功"));
        // Batch update has a single failure code. Its text describes a wrong trigger data length.
        ERROR_CODE_DESC.put(609801, new XLinkErrorDesc("TRIGGER_BATCH_UPDATE_FAIL", " 批量修改触发器失败,触发器数据长度错误"));

        ERROR_CODE_DESC.put(610500, new XLinkErrorDesc("SEND_PASSTHROUGH_SUCCESS", " APP发送透传数据到网关成功"));

        ERROR_CODE_DESC.put(610700, new XLinkErrorDesc("REQUEST_GATEWAY_TIME_SUCCESS", " APP请求网关计算时间误差成功"));
        ERROR_CODE_DESC.put(610701, new XLinkErrorDesc("REQUEST_GATEWAY_TIME_FAIL_FLAG_INVALID", " APP请求网关计算时间误差失败，flag无效"));
        ERROR_CODE_DESC.put(610702, new XLinkErrorDesc("REQUEST_GATEWAY_TIME_FAIL_NOT_SUPPORT", " APP请求网关计算时间误差失败，不提供时间同步功能"));

        ERROR_CODE_DESC.put(610900, new XLinkErrorDesc("SYNC_GATEWAY_TIME_SUCCESS", " APP同步时间到网关网关成功"));
        // Time sync has no not-supported code like 610702 for the time-offset request. A lookup of
        // 610902 returns null.
        ERROR_CODE_DESC.put(610901, new XLinkErrorDesc("SYNC_GATEWAY_TIME_FAIL_FLAG_INVALID", " APP同步时间到网关失败，flag无效"));

    }


    /**
     * Returns null for any code not added in the constructor, for example 0 or 602501. Callers
     * must check the result, as the annotation warns. Success codes also return a non-null entry,
     * so a non-null result does not mean a failure occurred.
     */
    @Nullable
    @Override
    public XLinkErrorDesc getErrorDesc(int errorCode) {
        // The int argument is boxed to an Integer for the lookup. Any int value is accepted, and
        // an unknown one yields null rather than an exception.
        return ERROR_CODE_DESC.get(errorCode);
    }

    @Override
    public boolean containsErrorCode(int errorCode) {
        // Every put in the constructor stores a newly created object, so the map never holds null
        // values. This method therefore returns true exactly when getErrorDesc returns non-null.
        // Callers can use either method to test whether a code is known.
        return ERROR_CODE_DESC.containsKey(errorCode);
    }
}
