/*
 * Converts trigger rules between the SDK's model objects (conditions, actions, whole triggers) and
 * the binary option frames used in gateway trigger packets, in both directions. To encode, each
 * condition or action is matched by its numeric type code to a typed frame builder. That frame is
 * serialized by its packet parser and then re-read as a generic OptionFrame, and these lists fill
 * a TriggerFrame or TriggerEditFrame. To decode, each OptionFrame is serialized back to bytes,
 * parsed by the type-specific parser that its packetType selects, and wrapped in a model object;
 * parseTriggerPacket does this for each TriggerInfoFrame. The encoding and decoding switches use
 * the same type codes: 1 to 7 for conditions and 1 to 3 for actions. All methods are static and
 * share no state.
 */
package cn.aldevia.sdk.core.java.util;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.gateway.DeviceIdentifierFrame;
import cn.aldevia.sdk.core.java.model.gateway.PidDataPointFrame;
import cn.aldevia.sdk.core.java.model.gateway.TriggerCategoryAction;
import cn.aldevia.sdk.core.java.model.gateway.TriggerDataPointAction;
import cn.aldevia.sdk.core.java.model.gateway.TriggerDateCondition;
import cn.aldevia.sdk.core.java.model.gateway.TriggerDateRangeCondition;
import cn.aldevia.sdk.core.java.model.gateway.TriggerDelayCondition;
import cn.aldevia.sdk.core.java.model.gateway.TriggerDelayRangeCondition;
import cn.aldevia.sdk.core.java.model.gateway.TriggerDelayTriggerCondition;
import cn.aldevia.sdk.core.java.model.gateway.TriggerEditFrame;
import cn.aldevia.sdk.core.java.model.gateway.TriggerFrame;
import cn.aldevia.sdk.core.java.model.gateway.TriggerInfoFrame;
import cn.aldevia.sdk.core.java.model.gateway.TriggerLinkageAction;
import cn.aldevia.sdk.core.java.model.gateway.TriggerLinkageCondition;
import cn.aldevia.sdk.core.java.model.gateway.TriggerRepeatCondition;
import cn.aldevia.sdk.core.java.model.gateway.XLinkDelayTriggerCondition;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerCategoryActionPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerDataPointActionPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerDateConditionPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerDateRangeConditionPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerDelayConditionPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerDelayRangeConditionPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerDelayTriggerConditionPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerLinkageActionPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerLinkageConditionPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerRepeatConditionPacketParser;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFramePacketParser;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkDateCondition;
import cn.aldevia.sdk.core.model.XLinkDateRangeCondition;
import cn.aldevia.sdk.core.model.XLinkDelayCondition;
import cn.aldevia.sdk.core.model.XLinkDelayRangeCondition;
import cn.aldevia.sdk.core.model.XLinkLinkageCondition;
import cn.aldevia.sdk.core.model.XLinkRepeatCondition;
import cn.aldevia.sdk.core.model.XLinkTrigger;
import cn.aldevia.sdk.core.model.XLinkTriggerAction;
import cn.aldevia.sdk.core.model.XLinkTriggerCategoryAction;
import cn.aldevia.sdk.core.model.XLinkTriggerCondition;
import cn.aldevia.sdk.core.model.XLinkTriggerDataPointAction;
import cn.aldevia.sdk.core.model.XLinkTriggerLinkageAction;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 辅助工具类，对触发器参数封装以及转换
 */

public class XLinkTriggerUtil {

    /**
     * Description : 日期条件转换
     *
     * @param condition 日期条件
     * @return TriggerDateCondition TriggerDateCondition
     */
    private static TriggerDateCondition parseDateCondition(XLinkDateCondition condition) {
        // The condition type code becomes the packet type, and the (byte) cast keeps only its low
        // 8 bits, so a code of 261 would be written as 5. The when value is narrowed to int, so a
        // value outside the int range is not carried over intact. parseTriggerDateCondition passes
        // the stored int back to the XLinkDateCondition constructor.
        return TriggerDateCondition.newBuilder()
                .setPacketType((byte) condition.getConditionType())
                .setWhen((int) condition.getWhen())
                .build();
    }

    /**
     * Description : 联动条件转换
     *
     * @param condition 联动条件
     * @return TriggerLinkageCondition TriggerLinkageCondition
     */
    private static TriggerLinkageCondition parseLinkageCondition(XLinkLinkageCondition condition) {
        // 根据条件将数据点信息封包成byte[]
        byte[] packetDataPoints = XLinkCoreDataPoint.packetDataPoints(CommonUtil.toList(condition.getLeftValue(), condition.getRightValue()));
        // Left and right values are packed into one payload, left first.
        // parseTriggerLinkageCondition relies on that order: it reads element 0 as the left value
        // and element 1 as the right. The MAC is a hex string decoded into raw bytes. The PID goes
        // through String.getBytes(), which uses the platform default charset. The compare method
        // is copied unchanged.
        TriggerLinkageCondition linkageCondition = TriggerLinkageCondition.newBuilder()
                .setPacketType((byte) condition.getConditionType())
                .setCompareMethod(condition.getCompareMethod())
                .setDeviceIdFrame(DeviceIdentifierFrame.newBuilder()
                        .setMac(ByteUtil.hexToBytes(condition.getDeviceMac()))
                        .setPid(condition.getDevicePid().getBytes())
                        .build())
                .setPayload(packetDataPoints)
                .build();
        return linkageCondition;
    }

    /**
     * Description : 延时范围条件转换
     *
     * @param condition 延时范围条件
     * @return TriggerDelayRangeCondition TriggerDelayRangeCondition
     */
    private static TriggerDelayRangeCondition parseTimeRangeCondition(XLinkDelayRangeCondition condition) {
        // Both bounds are converted from the condition's own TimeUnit into seconds before the int
        // cast; for example from=2 and to=5 in MINUTES become 120 and 300.
        // parseTriggerTimeRangeCondition rebuilds the condition in TimeUnit.SECONDS, so a round
        // trip gives back 120 and 300 seconds, not 2 and 5 minutes. A bound whose seconds exceed
        // Integer.MAX_VALUE does not survive the cast intact.
        return TriggerDelayRangeCondition.newBuilder()
                .setPacketType((byte) condition.getConditionType())
                .setFrom((int) condition.getTimeUnit().toSeconds(condition.getFrom()))
                .setTo((int) condition.getTimeUnit().toSeconds(condition.getTo()))
                .build();
    }

    /**
     * Description : 重复条件转换
     *
     * @param condition 重复条件
     * @return TriggerRepeatCondition TriggerRepeatCondition
     */
    private static TriggerRepeatCondition parseRepeatCondition(XLinkRepeatCondition condition) {
        // The repeat type is narrowed to a byte and the repeat value is passed through unchanged.
        // When decoding, parseTriggerRepeatCondition hands them to the XLinkRepeatCondition
        // constructor as value first, then type.
        return TriggerRepeatCondition.newBuilder()
                .setPacketType((byte) condition.getConditionType())
                .setRepeatType((byte) condition.getRepeatType())
                .setRepeatValue(condition.getRepeatValue())
                .build();
    }

    /**
     * Description : 延时条件转换
     *
     * @param condition 延时条件
     * @return TriggerDelayCondition TriggerDelayCondition
     */
    private static TriggerDelayCondition parseDelayCondition(XLinkDelayCondition condition) {
        // The delay is normalized to seconds before the int cast; for example 3 in TimeUnit.HOURS
        // is written as 10800. parseTriggerDelayCondition reads it back in TimeUnit.SECONDS.
        return TriggerDelayCondition.newBuilder()
                .setPacketType((byte) condition.getConditionType())
                .setDelay((int) condition.getTimeUnit().toSeconds(condition.getDelay()))
                .build();
    }

    /**
     * Description : 日期范围条件转换
     *
     * @param condition 范围条件
     * @return TriggerDateRangeCondition TriggerDateRangeCondition
     */
    private static TriggerDateRangeCondition parseDateRangeCondition(XLinkDateRangeCondition condition) {
        // From and to are copied with no unit conversion, and parseTriggerDateRangeCondition
        // passes them back to the constructor the same way.
        return TriggerDateRangeCondition.newBuilder()
                .setPacketType((byte) condition.getConditionType())
                .setFrom(condition.getFrom())
                .setTo(condition.getTo())
                .build();
    }

    /**
     * Description : 延时触发条件转换
     *
     * @param condition 延时触发条件
     * @return TriggerDelayTriggerCondition TriggerDelayTriggerCondition
     */
    private static TriggerDelayTriggerCondition parseTriggerDelayTriggerCondition(XLinkDelayTriggerCondition condition) {
        // Unlike parseDelayCondition, the delay here goes through with no TimeUnit conversion.
        // lastTriggerTime is copied as well, and parseTriggerDelayTriggerCondition restores both
        // fields.
        return new TriggerDelayTriggerCondition.Builder()
                .setPacketType((byte) condition.getConditionType())
                .setDelay(condition.getDelay())
                .setLastTriggerTime(condition.getLastTriggerTime())
                .build();
    }

    /**
     * Description : 转换条件
     *
     * @param conditions 条件
     * @return List<OptionFrame> List<OptionFrame>
     * @throws Exception
     */
    public static List<OptionFrame> conditionsToOptionFrames(List<XLinkTriggerCondition> conditions) throws Exception {
        // The returned list is never null; a null input list gives an empty result.
        List<OptionFrame> result = new ArrayList<>();
        if (conditions != null) {
            for (XLinkTriggerCondition condition : conditions) {
                // Null entries are skipped rather than failing the whole list.
                if (condition != null) {
                    // 转换成OptionFrame
                    byte[] optionFrame = null;
                    // The switch dispatches on the byte-cast type code, and each case then casts
                    // the object to the matching class. A condition reporting code 5 that is not
                    // an XLinkDateCondition throws ClassCastException, which escapes this method.
                    // Because of the byte cast, a code of 261 also reaches case 5.
                    switch ((byte) condition.getConditionType()) {
                        case 5:
                            XLinkDateCondition dateCondition = (XLinkDateCondition) condition;
                            TriggerDateCondition triggerDateCondition = parseDateCondition(dateCondition);
                            optionFrame = TriggerDateConditionPacketParser.toBytes(triggerDateCondition);
                            break;
                        case 4:
                            XLinkLinkageCondition linkageCondition = (XLinkLinkageCondition) condition;
                            TriggerLinkageCondition triggerLinkageCondition = parseLinkageCondition(linkageCondition);
                            optionFrame = TriggerLinkageConditionPacketParser.toBytes(triggerLinkageCondition);
                            break;
                        case 3:
                            XLinkDelayRangeCondition timeRangeCondition = (XLinkDelayRangeCondition) condition;
                            TriggerDelayRangeCondition triggerTimeRangeCondition = parseTimeRangeCondition(timeRangeCondition);
                            optionFrame = TriggerDelayRangeConditionPacketParser.toBytes(triggerTimeRangeCondition);
                            break;
                        case 2:
                            XLinkRepeatCondition xLinkRepeatCondition = (XLinkRepeatCondition) condition;
                            TriggerRepeatCondition triggerRepeatCondition = parseRepeatCondition(xLinkRepeatCondition);
                            optionFrame = TriggerRepeatConditionPacketParser.toBytes(triggerRepeatCondition);
                            break;
                        case 1:
                            XLinkDelayCondition xLinkDelayCondition = (XLinkDelayCondition) condition;
                            TriggerDelayCondition triggerDelayCondition = parseDelayCondition(xLinkDelayCondition);
                            optionFrame = TriggerDelayConditionPacketParser.toBytes(triggerDelayCondition);
                            break;
                        case 6:
                            XLinkDateRangeCondition xLinkDateRangeCondition = (XLinkDateRangeCondition) condition;
                            TriggerDateRangeCondition triggerDateRangeCondition = parseDateRangeCondition(xLinkDateRangeCondition);
                            optionFrame = TriggerDateRangeConditionPacketParser.toBytes(triggerDateRangeCondition);
                            break;
                        case 7:
                            XLinkDelayTriggerCondition xLinkDelayTriggerCondition = (XLinkDelayTriggerCondition) condition;
                            TriggerDelayTriggerCondition triggerDelayTriggerCondition = parseTriggerDelayTriggerCondition(xLinkDelayTriggerCondition);
                            optionFrame = TriggerDelayTriggerConditionPacketParser.toBytes(triggerDelayTriggerCondition);
                            break;
                        // Codes outside 1 to 7 leave optionFrame null, so such conditions are
                        // dropped without any error.
                        default:
                            break;
                    }
                    if (optionFrame != null) {
                        // The type-specific bytes are re-parsed into the generic OptionFrame that
                        // TriggerFrame and TriggerEditFrame take. The decoding helpers undo this
                        // step with OptionFramePacketParser.toBytes.
                        result.add(OptionFramePacketParser.parse(optionFrame));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Description : 解析触发器信息帧返回触发器
     *
     * @param frames 触发器信息帧
     * @return List<XLinkTrigger> List<XLinkTrigger>
     */
    @NotNull
    public static List<XLinkTrigger> parseTriggerPacket(List<TriggerInfoFrame> frames) {
        // frames must not be null, because the for-each loop would throw. Exactly one trigger is
        // added per frame, even when its conditions or actions fail to decode.
        List<XLinkTrigger> triggers = new ArrayList<>();
        for (TriggerInfoFrame frame : frames) {
            // The trigger id, enabled flag and extend data are copied from the frame, and the name
            // is passed through StringUtil.getStringEmptyDefault.
            XLinkTrigger trigger = new XLinkTrigger(frame.triggerId, frame.isEnable(), StringUtil.getStringEmptyDefault(frame.name), frame.extendData);
            try {
                // Conditions and actions are decoded in separate try blocks, so a failure in one
                // does not stop the other. On failure, setConditions or setActions is not called
                // for that trigger and the stack trace is printed. The whole list is lost, not
                // just the bad entry.
                trigger.setConditions(optionFramesToConditions(frame.conditions));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                trigger.setActions(optionFramsToActions(frame.actions));
            } catch (Exception e) {
                //动作解析出错，构造一个不携带动作的Trigger实例
                e.printStackTrace();
            }
            triggers.add(trigger);
        }
        return triggers;
    }

    /**
     * Description : 封包条件
     *
     * @param conditions 条件
     * @return List<OptionFrame> List<OptionFrame>
     */
    @Nullable
    public static List<OptionFrame> packetConditionFrames(List<XLinkTriggerCondition> conditions) {
        // A null input returns an immutable empty list, while a failed conversion returns null.
        // Callers can therefore tell "nothing to send" from a failure. Adding to the empty list
        // throws UnsupportedOperationException.
        if (conditions == null) {
            return Collections.emptyList();
        }
        try {
            return conditionsToOptionFrames(conditions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when conversion threw, after the stack trace is printed.
        return null;
    }

    /**
     * Description : 封包动作
     *
     * @param actions 动作
     * @return List<OptionFrame> List<OptionFrame>
     */
    @Nullable
    public static List<OptionFrame> packetActionFrames(List<XLinkTriggerAction> actions) {
        // Same contract as packetConditionFrames: null input gives an immutable empty list and a
        // failed conversion gives null.
        if (actions == null) {
            return Collections.emptyList();
        }
        try {
            return actionsToOptionFrames(actions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Description : 通过XLinkTrigger实例创建TriggerFrame
     *
     * @param xLinkTrigger 触发器
     * @return TriggerFrame TriggerFrame
     */
    @Nullable
    public static TriggerFrame triggerToTriggerFrame(XLinkTrigger xLinkTrigger) {
        // A null trigger returns null, the same result as a failed conversion below.
        if (xLinkTrigger == null) {
            return null;
        }
        try {
            // Conditions are converted before actions. An exception from either, such as a
            // ClassCastException for a mismatched type code, is swallowed without logging and the
            // method returns null. Callers cannot tell a null trigger from a failed conversion.
            List<OptionFrame> conditionFrames = conditionsToOptionFrames(xLinkTrigger.getConditions());
            List<OptionFrame> actionFrames = actionsToOptionFrames(xLinkTrigger.getActions());
            // 基本字段
            return new TriggerFrame.Builder()
                    .setActions(actionFrames)
                    .setConditions(conditionFrames)
                    .setEnable((byte) (xLinkTrigger.isEnable() ? 1 : 0))
                    .setExtendData(xLinkTrigger.getExtendData())
                    .setName(StringUtil.getBytes(xLinkTrigger.getName()))
                    .build();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Description : 通过XLinkTrigger实例创建TriggerEditFrame
     *
     * @param xLinkTrigger XLinkTrigger
     * @return TriggerEditFrame TriggerEditFrame
     */
    @Nullable
    public static TriggerEditFrame triggerToTriggerEditFrame(XLinkTrigger xLinkTrigger) {
        // A null trigger returns null, as does any failure in the try block below.
        if (xLinkTrigger == null) {
            return null;
        }
        try {
            // Uses the same conversion as triggerToTriggerFrame, but also carries the trigger id,
            // which the TriggerFrame builder here is not given. Any exception again yields null
            // with nothing logged.
            List<OptionFrame> conditionFrames = conditionsToOptionFrames(xLinkTrigger.getConditions());
            List<OptionFrame> actionFrames = actionsToOptionFrames(xLinkTrigger.getActions());
            // 基本字段
            return new TriggerEditFrame.Builder()
                    .setTriggerId(xLinkTrigger.getId())
                    .setActions(actionFrames)
                    .setConditions(conditionFrames)
                    .setEnable((byte) (xLinkTrigger.isEnable() ? 1 : 0))
                    .setExtendData(xLinkTrigger.getExtendData())
                    .setName(StringUtil.getBytes(xLinkTrigger.getName()))
                    .build();
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Description : 转换动作
     *
     * @param actions 动作
     * @return List<OptionFrame> List<OptionFrame>
     * @throws Exception
     */
    @NotNull
    public static List<OptionFrame> actionsToOptionFrames(List<XLinkTriggerAction> actions) throws Exception {
        // Mirrors conditionsToOptionFrames: a null list gives an empty result, and null entries
        // are skipped.
        List<OptionFrame> result = new ArrayList<>();
        if (actions != null) {
            for (XLinkTriggerAction action : actions) {
                if (action != null) {
                    // 转换成OptionFrame
                    byte[] optionFrame = null;
                    // Codes 1, 2 and 3 select data point, category and linkage actions. The cast
                    // in each case assumes the class matches the code, so a mismatch throws
                    // ClassCastException out of this method; any other code is dropped silently.
                    switch ((byte) action.getActionType()) {
                        case 1:
                            XLinkTriggerDataPointAction dataPointAction = (XLinkTriggerDataPointAction) action;
                            TriggerDataPointAction triggerDataPointAction = parseDataPointAction(dataPointAction);
                            optionFrame = TriggerDataPointActionPacketParser.toBytes(triggerDataPointAction);
                            break;
                        case 2:
                            XLinkTriggerCategoryAction categoryAction = (XLinkTriggerCategoryAction) action;
                            TriggerCategoryAction triggerCategoryAction = parseCategoryAction(categoryAction);
                            optionFrame = TriggerCategoryActionPacketParser.toBytes(triggerCategoryAction);
                            break;
                        case 3:
                            XLinkTriggerLinkageAction linkageAction = (XLinkTriggerLinkageAction) action;
                            TriggerLinkageAction triggerLinkageAction = parseLinkageAction(linkageAction);
                            optionFrame = TriggerLinkageActionPacketParser.toBytes(triggerLinkageAction);
                            break;
                        default:
                            break;
                    }
                    if (optionFrame != null) {
                        // Re-read as a generic OptionFrame, exactly as conditions are.
                        // parseTriggerDataPointAction, parseTriggerCategoryAction and
                        // parseTriggerLinkageAction undo this with
                        // OptionFramePacketParser.toBytes.
                        result.add(OptionFramePacketParser.parse(optionFrame));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Description : 数据点动作转换
     *
     * @param action 数据点动作
     * @return TriggerDataPointAction TriggerDataPointAction
     */
    private static TriggerDataPointAction parseDataPointAction(XLinkTriggerDataPointAction action) {
        // All of the action's data points are packed into one payload. The device is identified by
        // its hex MAC decoded to bytes and its PID encoded in the default charset.
        // parseTriggerDataPointAction reverses each step.
        byte[] packetDataPoints = XLinkCoreDataPoint.packetDataPoints(action.getDataPoints());
        return TriggerDataPointAction.newBuilder()
                .setPacketType((byte) action.getActionType())
                .setDeviceIdFrame(DeviceIdentifierFrame.newBuilder()
                        .setMac(ByteUtil.hexToBytes(action.getDeviceMac()))
                        .setPid(action.getDevicePid().getBytes()).build())
                .setPayload(packetDataPoints)
                .build();
    }

    /**
     * Description : 大类动作转换
     *
     * @param action 大类动作
     * @return TriggerCategoryAction TriggerCategoryAction
     */
    private static TriggerCategoryAction parseCategoryAction(XLinkTriggerCategoryAction action) {
        // Builds one PidDataPointFrame per PID key, each holding that PID's data points packed as
        // a payload. Frames follow the map's iteration order. An empty map gives a category action
        // with no frames, and a null map throws NullPointerException.
        List<PidDataPointFrame> pidDataPointFrames = new ArrayList<>();
        Map<String, List<XLinkCoreDataPoint>> dataPoints = action.getTargetDataPoints();
        Set<String> pids = dataPoints.keySet();
        for (String pid : pids) {
            byte[] payload = XLinkCoreDataPoint.packetDataPoints(dataPoints.get(pid));
            PidDataPointFrame pidDataPointFrame = PidDataPointFrame.newBuilder()
                    .setPid(pid.getBytes())
                    .setDataPointPayload(payload)
                    .build();
            pidDataPointFrames.add(pidDataPointFrame);
        }

        // The action type becomes the packet type and the category id is copied. It is paired with
        // the per-PID frames built above, which parseTriggerCategoryAction turns back into
        // targets.
        return TriggerCategoryAction.newBuilder()
                .setPacketType((byte) action.getActionType())
                .setCategoryId(action.getCategoryId())
                .setPidDataPointFrames(pidDataPointFrames)
                .build();
    }

    /**
     * Description : 联动动作转换
     *
     * @param action 联动动作
     * @return TriggerLinkageAction TriggerLinkageAction
     */
    private static TriggerLinkageAction parseLinkageAction(XLinkTriggerLinkageAction action) {
        // The result of setPacketType is cast back to TriggerLinkageAction.Builder so that
        // setIdArray can be chained. The trigger ids are passed as they are, and
        // parseTriggerLinkageAction restores them from idArray.
        return ((TriggerLinkageAction.Builder) TriggerLinkageAction.newBuilder()
                .setPacketType((byte) action.getActionType()))
                .setIdArray(action.getTriggerIds())
                .build();
    }

    /**
     * Description : OptionFrame转换动作
     *
     * @param optionFrames OptionFrame
     * @return List<XLinkTriggerAction> List<XLinkTriggerAction>
     * @throws Exception
     */
    public static List<XLinkTriggerAction> optionFramsToActions(List<OptionFrame> optionFrames) throws Exception {
        // optionFrames must not be null. An exception while decoding any one frame aborts the
        // whole list. In parseTriggerPacket that leaves the trigger with no actions set rather
        // than a partial list.
        List<XLinkTriggerAction> actions = new ArrayList<>();
        for (OptionFrame optionFrame : optionFrames) {
            XLinkTriggerAction action = null;
            // These packetType codes match actionsToOptionFrames: 1 is a data point action, 2 a
            // category action, 3 a linkage action. Any other code produces null and is skipped.
            switch (optionFrame.packetType) {
                case 1:
                    action = parseTriggerDataPointAction(optionFrame);
                    break;
                case 2:
                    action = parseTriggerCategoryAction(optionFrame);
                    break;
                case 3:
                    action = parseTriggerLinkageAction(optionFrame);
                    break;
                default:
                    break;
            }
            if (action != null) {
                actions.add(action);
            }
        }
        return actions;
    }

    /**
     * Description : 联动动作实例
     *
     * @param optionFrame OptionFrame
     * @return XLinkTriggerAction XLinkTriggerAction
     * @throws Exception
     */
    private static XLinkTriggerAction parseTriggerLinkageAction(OptionFrame optionFrame) throws Exception {
        // The generic frame is serialized back to bytes and parsed by the linkage-specific parser,
        // reversing the encode step. Only the id array is kept in the model object.
        TriggerLinkageAction triggerLinkageAction = TriggerLinkageActionPacketParser.parse(OptionFramePacketParser.toBytes(optionFrame));
        XLinkTriggerLinkageAction action = new XLinkTriggerLinkageAction(triggerLinkageAction.idArray);
        return action;
    }

    /**
     * Description : 大类动作实例
     *
     * @param optionFrame OptionFrame
     * @return XLinkTriggerAction XLinkTriggerAction
     * @throws Exception
     */
    private static XLinkTriggerAction parseTriggerCategoryAction(OptionFrame optionFrame) throws Exception {
        TriggerCategoryAction triggerCategoryAction = TriggerCategoryActionPacketParser.parse(OptionFramePacketParser.toBytes(optionFrame));
        // The action is created from the category id, then one target is added per
        // PidDataPointFrame. Each payload is parsed from offset 0, and each PID goes through
        // StringUtil.getStringEmptyDefault.
        XLinkTriggerCategoryAction action = new XLinkTriggerCategoryAction(triggerCategoryAction.categoryId);
        for (PidDataPointFrame dataPointFrame : triggerCategoryAction.pidDataPointFrames) {
            List<XLinkCoreDataPoint> dataPoints = XLinkCoreDataPoint.parseDataPoints(dataPointFrame.dataPointPayload, 0);
            action.addTarget(StringUtil.getStringEmptyDefault(dataPointFrame.pid), dataPoints);
        }
        return action;
    }

    /**
     * Description : 数据点动作实例
     *
     * @param optionFrame OptionFrame
     * @return XLinkTriggerAction XLinkTriggerAction
     * @throws Exception
     */
    private static XLinkTriggerAction parseTriggerDataPointAction(OptionFrame optionFrame) throws Exception {
        // The payload is parsed from offset 0. The MAC bytes are turned back into a hex string and
        // the PID through StringUtil.getStringEmptyDefault, mirroring parseDataPointAction.
        TriggerDataPointAction triggerDataPointAction = TriggerDataPointActionPacketParser.parse(OptionFramePacketParser.toBytes(optionFrame));
        List<XLinkCoreDataPoint> dataPoints = XLinkCoreDataPoint.parseDataPoints(triggerDataPointAction.payload, 0);
        XLinkTriggerDataPointAction action = new XLinkTriggerDataPointAction(ByteUtil.bytesToHex(triggerDataPointAction.deviceIdFrame.mac),
                StringUtil.getStringEmptyDefault(triggerDataPointAction.deviceIdFrame.pid), dataPoints);
        return action;
    }

    /**
     * Description : OptionFrame转换条件
     *
     * @param optionFrames 条件
     * @return List<XLinkTriggerCondition> List<XLinkTriggerCondition>
     * @throws Exception
     */
    public static List<XLinkTriggerCondition> optionFramesToConditions(List<OptionFrame> optionFrames) throws Exception {
        // Same contract as optionFramsToActions: the list must not be null, and one failing frame
        // aborts the whole result.
        List<XLinkTriggerCondition> conditions = new ArrayList<>();
        for (OptionFrame optionFrame : optionFrames) {
            XLinkTriggerCondition condition = null;
            // Codes 1 to 7 match conditionsToOptionFrames in both directions. Any other code
            // produces null and is skipped.
            switch (optionFrame.packetType) {
                case 1:
                    condition = parseTriggerDelayCondition(optionFrame);
                    break;
                case 2:
                    condition = parseTriggerRepeatCondition(optionFrame);
                    break;
                case 3:
                    condition = parseTriggerTimeRangeCondition(optionFrame);
                    break;
                case 4:
                    condition = parseTriggerLinkageCondition(optionFrame);
                    break;
                case 5:
                    condition = parseTriggerDateCondition(optionFrame);
                    break;
                case 6:
                    condition = parseTriggerDateRangeCondition(optionFrame);
                    break;
                case 7:
                    condition = parseTriggerDelayTriggerCondition(optionFrame);
                    break;
                default:
                    break;
            }
            if (condition != null) {
                conditions.add(condition);
            }
        }
        return conditions;
    }

    /**
     * Description : 解析时间范围条件
     *
     * @param optionFrame OptionFrame
     * @return XLinkTriggerCondition XLinkTriggerCondition
     * @throws Exception
     */
    private static XLinkTriggerCondition parseTriggerTimeRangeCondition(OptionFrame optionFrame) throws Exception {
        // The stored bounds are in seconds, because parseTimeRangeCondition converted them, so the
        // condition is rebuilt in TimeUnit.SECONDS.
        TriggerDelayRangeCondition condition = TriggerDelayRangeConditionPacketParser.parse(OptionFramePacketParser.toBytes(optionFrame));
        XLinkDelayRangeCondition xLinkDelayRangeCondition = new XLinkDelayRangeCondition(condition.from, condition.to, TimeUnit.SECONDS);
        return xLinkDelayRangeCondition;
    }

    /**
     * Description : 解析重复条件
     *
     * @param optionFrame OptionFrame
     * @return XLinkTriggerCondition XLinkTriggerCondition
     * @throws Exception
     */
    private static XLinkTriggerCondition parseTriggerRepeatCondition(OptionFrame optionFrame) throws Exception {
        TriggerRepeatCondition condition = TriggerRepeatConditionPacketParser.parse(OptionFramePacketParser.toBytes(optionFrame));
        // The constructor takes the repeat value first and the repeat type second, the opposite of
        // the builder call order in parseRepeatCondition.
        XLinkRepeatCondition repeatCondition = new XLinkRepeatCondition(condition.repeatValue, condition.repeatType);
        return repeatCondition;
    }

    /**
     * Description : 解析联动条件
     *
     * @param optionFrame OptionFrame
     * @return XLinkTriggerCondition XLinkTriggerCondition
     * @throws Exception
     */
    private static XLinkTriggerCondition parseTriggerLinkageCondition(OptionFrame optionFrame) throws Exception {
        TriggerLinkageCondition condition = TriggerLinkageConditionPacketParser.parse(OptionFramePacketParser.toBytes(optionFrame));
        // The device MAC and PID are restored first; the compare method is set separately on the
        // next line.
        XLinkLinkageCondition linkageCondition = new XLinkLinkageCondition(ByteUtil.bytesToHex(condition.deviceIdFrame.mac), StringUtil.getStringEmptyDefault(condition.deviceIdFrame.pid));
        linkageCondition.setCompareMethod(condition.compareMethod);
        // The payload is parsed from offset 0. A null or empty result leaves both values unset,
        // one item sets only the left value, and items beyond the second are ignored.
        List<XLinkCoreDataPoint> leftRight = XLinkDataPoint.parseDataPoints(condition.payload, 0);
        if (leftRight != null && leftRight.size() > 0) {
            linkageCondition.setLeftValue(leftRight.get(0));
            if (leftRight.size() > 1) {
                linkageCondition.setRightValue(leftRight.get(1));
            }
        }
        return linkageCondition;
    }

    /**
     * Description : 解析延时条件
     *
     * @param optionFrame OptionFrame
     * @return XLinkTriggerCondition XLinkTriggerCondition
     * @throws Exception
     */
    private static XLinkTriggerCondition parseTriggerDelayCondition(OptionFrame optionFrame) throws Exception {
        TriggerDelayCondition condition = TriggerDelayConditionPacketParser.parse(OptionFramePacketParser.toBytes(optionFrame));
        // The delay is in seconds; for example the 10800 written for 3 hours comes back as 10800
        // SECONDS.
        XLinkDelayCondition xLinkDelayCondition = new XLinkDelayCondition(condition.delay, TimeUnit.SECONDS);
        return xLinkDelayCondition;
    }

    /**
     * Description : 解析日期条件
     *
     * @param optionFrame OptionFrame
     * @return XLinkTriggerCondition XLinkTriggerCondition
     * @throws Exception
     */
    private static XLinkTriggerCondition parseTriggerDateCondition(OptionFrame optionFrame) throws Exception {
        TriggerDateCondition condition = TriggerDateConditionPacketParser.parse(OptionFramePacketParser.toBytes(optionFrame));
        // The when value stored by parseDateCondition is passed straight to the constructor.
        XLinkDateCondition xLinkDateCondition = new XLinkDateCondition(condition.when);
        return xLinkDateCondition;
    }

    /**
     * Description : 解析日期范围条件
     *
     * @param optionFrame OptionFrame
     * @return XLinkTriggerCondition XLinkTriggerCondition
     * @throws Exception
     */
    private static XLinkTriggerCondition parseTriggerDateRangeCondition(OptionFrame optionFrame) throws Exception {
        TriggerDateRangeCondition condition = TriggerDateRangeConditionPacketParser.parse(OptionFramePacketParser.toBytes(optionFrame));
        // The from and to values are passed back exactly as parseDateRangeCondition wrote them.
        XLinkDateRangeCondition xLinkDateRangeCondition = new XLinkDateRangeCondition(condition.from, condition.to);
        return xLinkDateRangeCondition;
    }

    /**
     * Description : 解析延时触发条件
     *
     * @param optionFrame OptionFrame
     * @return XLinkTriggerCondition XLinkTriggerCondition
     * @throws Exception
     */
    private static XLinkTriggerCondition parseTriggerDelayTriggerCondition(OptionFrame optionFrame) throws Exception {
        TriggerDelayTriggerCondition condition = TriggerDelayTriggerConditionPacketParser.parse(OptionFramePacketParser.toBytes(optionFrame));
        // The delay is restored with no unit conversion, as on the encode side, and
        // lastTriggerTime is set separately after construction.
        XLinkDelayTriggerCondition xLinkDelayTriggerCondition = new XLinkDelayTriggerCondition(condition.delay);
        xLinkDelayTriggerCondition.setLastTriggerTime(condition.lastTriggerTime);
        return xLinkDelayTriggerCondition;
    }
}
