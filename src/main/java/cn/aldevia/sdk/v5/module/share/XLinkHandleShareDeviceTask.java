/*
 * Processes an existing device share invitation by calling REST endpoints asynchronously and
 * reporting the outcome through setResult or setError. execute checks its inputs and starts one
 * chain. DENY, CANCEL, DELETE and ACCEPT_QRCODE each make a single call. ACCEPT first fetches the
 * share list and checks the matching item's state; for a pending share it uploads the device
 * ticket as a user property before accepting. Each Retrofit callback ends in setResult with the
 * invite code, setError, or the next call. onRetry stops retries on a result or on selected error
 * codes.
 */
package cn.aldevia.sdk.v5.module.share;

import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.XLinkRestfulError;
import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.task.RetryUntilTimeoutTask;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.manager.StringHolder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 处理设备被分享接口，如接收或拒绝分享
 */

public class XLinkHandleShareDeviceTask extends RetryUntilTimeoutTask<String> {
    private static final String TAG = "XLinkHandleShareDeviceT";

    public enum Action {
        ACCEPT, DENY, CANCEL, DELETE, ACCEPT_QRCODE
    }

    /**
     * These fields are copied from the Builder. userId is read only by uploadTicket and stays 0 if
     * setUid was never called.
     */
    private String inviteCode;
    private Action action;
    private int userId;

    protected XLinkHandleShareDeviceTask(Builder builder) {
        super(builder);
        this.inviteCode = builder.inviteCode;
        this.action = builder.action;
        this.userId = builder.userId;
    }

    @Override
    public void execute() throws Exception {
        // Missing inputs fail at once, before any request is sent. Code 400603 is one that onRetry
        // treats as final, while 400602 for a missing action is left to the base retry rule.
        if (inviteCode == null) {
            setError(new XLinkCoreException("invite code is null", 400603));
            return;
        }

        if (action == null) {
            setError(new XLinkCoreException("Action is null", 400602));
            return;
        }

        // The switch covers every Action constant, so each valid action starts exactly one request
        // chain. The task result arrives later from a callback, not from execute.
        switch (action) {
            case ACCEPT:
                fetchShareList(inviteCode);
                break;
            case ACCEPT_QRCODE:
                acceptShare(inviteCode);
                break;
            case DENY:
                denyShare(inviteCode);
                break;
            case CANCEL:
                cancelShare(inviteCode);
                break;
            case DELETE:
                deleteShareRecord(inviteCode);
                break;
        }
    }

    private void cancelShare(String inviteCode) {
        DeviceApi.ShareDeviceCancelRequest cancelRequest = new DeviceApi.ShareDeviceCancelRequest(inviteCode);
        // Retrofit runs the call asynchronously. A 2xx response reports the invite code as the
        // result, and any other status becomes an error through XLinkRestfulError.parseError.
        // Network or conversion failures arrive in onFailure.
        XLinkRestful.getApplicationApi().shareDeviceCancel(cancelRequest).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    XLog.d(TAG, "cancel share success:" + inviteCode);
                    setResult(inviteCode);
                } else {
                    setError(XLinkRestfulError.parseError(response));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.d(TAG, "doCancelShareRequest onFailure: " + t);
                setError(t);
            }
        });
    }

    private void deleteShareRecord(String inviteCode) {
        // Success and error handling match cancelShare, but the invite code is sent as a direct
        // argument instead of inside a request object.
        XLinkRestful.getApplicationApi().deleteDeviceShareRecord(inviteCode).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    XLog.d(TAG, "delete share item success:" + inviteCode);
                    setResult(inviteCode);
                } else {
                    setError(XLinkRestfulError.parseError(response));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.d(TAG, "doDeleteShareRequest onFailure: " + t);
                setError(t);
            }
        });
    }

    private void denyShare(final String inviteCode) {
        DeviceApi.ShareDeviceDenyRequest denyRequest = new DeviceApi.ShareDeviceDenyRequest(inviteCode);
        XLinkRestful.getApplicationApi().shareDeviceDeny(denyRequest).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    XLog.d(TAG, "deny share success:" + inviteCode);
                    // Only an ACCEPT_QRCODE task goes on to the share-list check after a deny. For
                    // the DENY action dispatched by execute, success ends the task with the invite
                    // code.
                    if (action == Action.ACCEPT_QRCODE) {
                        fetchShareList(inviteCode);
                    } else {
                        setResult(inviteCode);
                    }
                } else {
                    setError(XLinkRestfulError.parseError(response));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.d(TAG, "doDenyShareRequest onFailure: " + t);
                setError(t);
            }
        });
    }

    private void acceptShare(final String inviteCode) {
        DeviceApi.ShareDeviceAcceptRequest acceptRequest = new DeviceApi.ShareDeviceAcceptRequest(inviteCode);
        // Last step of both accept paths: success reports the invite code.
        XLinkRestful.getApplicationApi().shareDeviceAccept(acceptRequest).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    XLog.d(TAG, "accept share success:" + inviteCode);
                    setResult(inviteCode);
                } else {
                    setError(XLinkRestfulError.parseError(response));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.d(TAG, "doDenyShareRequest onFailure: " + t);
                setError(t);
            }
        });
    }

    private void fetchShareList(final String inviteCode) {
        // Fetches the whole share list so that the invitation's current state decides what ACCEPT
        // does; the response body is passed on as it is.
        XLinkRestful.getApplicationApi().getDeviceShareList().enqueue(new Callback<List<DeviceApi.ShareDeviceItem>>() {
            @Override
            public void onResponse(Call<List<DeviceApi.ShareDeviceItem>> call, Response<List<DeviceApi.ShareDeviceItem>> response) {
                if (response.isSuccessful()) {
                    XLog.d(TAG, "get share list success:" + inviteCode);
                    prepareShareRequest(response.body(), inviteCode);
                } else {
                    setError(XLinkRestfulError.parseError(response));
                }
            }

            @Override
            public void onFailure(Call<List<DeviceApi.ShareDeviceItem>> call, Throwable t) {
                XLog.d(TAG, "doDenyShareRequest onFailure: " + t);
                setError(t);
            }
        });
    }

    private void prepareShareRequest(List<DeviceApi.ShareDeviceItem> shareDeviceList, String inviteCode) {
        XLog.d(TAG, "prepareShareRequest: " + shareDeviceList.size() + " code:" + inviteCode);
        DeviceApi.ShareDeviceItem shareItem = null;
        // Matching ignores letter case and stops at the first hit, so a stored code abc12 matches
        // a requested ABC12.
        for (DeviceApi.ShareDeviceItem item : shareDeviceList) {
            if (item.inviteCode.equalsIgnoreCase(inviteCode)) {
                shareItem = item;
                break;
            }
        }
        // An unknown code reuses 400603, which onRetry treats as final, so a code that is not in
        // the list is never retried.
        if (shareItem == null) {
            setError(new XLinkCoreException("invalid invite code:" + inviteCode, 400603));
            return;
        }
        XLog.d(TAG, "prepareShareRequest: " + shareItem);

        // Only PENDING continues the chain. An item already in the ACCEPT state is reported as
        // success, so repeating an accept succeeds. Every other state, including any not listed,
        // ends the task with an error; CANCEL has its own code 4031008, while the others share
        // 4031012.
        switch (shareItem.state) {
            case ACCEPT:
                XLog.d(TAG, "accept an accepted request, so success it:" + inviteCode);
                setResult(inviteCode);
                break;
            case DENY:
                setError(new XLinkRestfulError.ErrorWrapper.Error("inviteCode has been denied", 4031012));
                break;
            case CANCEL:
                setError(new XLinkRestfulError.ErrorWrapper.Error("inviteCode has been canceled", 4031008));
                break;
            case OVERTIME:
                setError(new XLinkRestfulError.ErrorWrapper.Error("inviteCode is expired", 4031012));
                break;
            case INVALID:
                setError(new XLinkRestfulError.ErrorWrapper.Error("inviteCode is invalid", 4031012));
                break;
            case UNSUBSCRIBED:
                setError(new XLinkRestfulError.ErrorWrapper.Error("inviteCode is unsubscribed", 4031012));
                break;
            case PENDING:
                uploadTicket(shareItem);
                break;
            default:
                setError(new XLinkRestfulError.ErrorWrapper.Error("inviteCode is invalid", 4031012));
                break;
        }
    }

    private void uploadTicket(final DeviceApi.ShareDeviceItem item) {
        XLog.d(TAG, "doUploadTicket: " + item);
        // The ticket is added to the map returned by the device manager, keyed by device id, and
        // that whole map is uploaded, not only the new entry. A null extend is stored as an empty
        // string, so device 42 with no extend is written under key 42 with an empty holder.
        Map<Integer, StringHolder> ticketMap = XLinkDeviceManager.getInstance().getTicketMap();
        String value = item.extend != null ? item.extend : "";
        ticketMap.put(item.deviceId, new StringHolder(value));
        Map<String, Map<Integer, StringHolder>> map = new HashMap<>();
        // The TypeToken gives Gson the full generic type of the nested map; Gson writes the
        // Integer keys as JSON object keys in string form.
        Type typeOfT =  new TypeToken<Map<String, Map<Integer, StringHolder>>>() {}.getType();
        map.put("TICKET_INFO", ticketMap);
        Gson gson = new Gson();
        String ticketString = gson.toJson(map, typeOfT);
        // The ticket JSON is saved as a property of userId. If the save fails, the task ends with
        // an error and no accept is sent.
        XLinkRestful.getApplicationApi().setUserProperty(userId, ticketString).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    setError(XLinkRestfulError.parseError(response));
                    return;
                }
                XLog.d(TAG, "doUploadTicket success");
                // After a successful upload, an ACCEPT task still has to call acceptShare, while
                // ACCEPT_QRCODE ends here with the item's invite code.
                if (action == Action.ACCEPT_QRCODE) {
                    setResult(item.inviteCode);
                } else {
                    acceptShare(item.inviteCode);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.d(TAG, "doUploadTicket onFailure: " + t);
                setError(t);
            }
        });
    }

    @Override
    public boolean onRetry(Task.Result<String> result) {
        if (result.result != null) {
            return false;
        } else if (result.error != null) {
            int errorCode = XLinkErrorCodeHelper.getErrorCodeFromException(result.error);
            int type = XLinkErrorCodeHelper.getErrorTypeFromCode(errorCode);
            if (errorCode == 400603 || type == 10) {
                return false;
            }
        }
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends RetryUntilTimeoutTask.Builder<XLinkHandleShareDeviceTask, Builder, String> {
        private String inviteCode;
        private Action action;
        private int userId;

        private Builder() {
        }

        public Builder setInviteCode(String inviteCode) {
            this.inviteCode = inviteCode;
            return this;
        }

        public Builder setAction(Action action) {
            this.action = action;
            return this;
        }

        public Builder setUid(int userId) {
            this.userId = userId;
            return this;
        }

        @Override
        public XLinkHandleShareDeviceTask build() {
            // Sets the timeout to 0 just before the task is built, overriding any timeout set
            // earlier on this builder.
            setTimeout(0);
            return new XLinkHandleShareDeviceTask(this);
        }
    }

    @Override
    public String getTaskName() {
        return TAG;
    }
}
