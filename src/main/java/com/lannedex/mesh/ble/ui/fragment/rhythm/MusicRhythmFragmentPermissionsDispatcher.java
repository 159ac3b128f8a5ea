/*
 * Routes the storage-read and audio-record actions of MusicRhythmFragment through Android runtime
 * permission checks. Each *WithCheck method runs the fragment's action at once if the permission
 * is already held. Otherwise it either hands the fragment a PermissionRequest so it can show a
 * rationale, or asks the system directly with a request code. The fragment must forward its
 * permission results to onRequestPermissionsResult, which matches the code and reruns the action
 * only on success. The two request classes hold the fragment weakly.
 */
package com.lannedex.mesh.ble.ui.fragment.rhythm;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MusicRhythmFragmentPermissionsDispatcher {
    /**
     * Codes 3 and 4 are how onRequestPermissionsResult tells the two flows apart, so they must
     * stay distinct from each other.
     */
    private static final int REQUEST_NEEDSPERMISSIONBYSCAN = 3;

    private static final int REQUEST_NEEDSPERMISSIONBYRECORD = 4;

    private static final String[] PERMISSION_NEEDSPERMISSIONBYSCAN = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};

    private static final String[] PERMISSION_NEEDSPERMISSIONBYRECORD = new String[] {"android.permission.RECORD_AUDIO"};

    private MusicRhythmFragmentPermissionsDispatcher() {
    }

    /**
     * The order matters: a held permission skips all prompting, a rationale case waits for the
     * fragment to call proceed, and only the remaining case requests straight away.
     */
    static void needsPermissionByScanWithCheck(MusicRhythmFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_NEEDSPERMISSIONBYSCAN)) {
            target.needsPermissionByScan();
        } else {
            // The rationale branch does not request anything itself. The request happens only if
            // the fragment later calls proceed on the object it receives.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSIONBYSCAN)) {
                target.onShowRationaleByScan(new NeedsPermissionByScanPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_NEEDSPERMISSIONBYSCAN, REQUEST_NEEDSPERMISSIONBYSCAN);
            }
        }
    }

    static void needsPermissionByRecordWithCheck(MusicRhythmFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_NEEDSPERMISSIONBYRECORD)) {
            target.needsPermissionByRecord();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSIONBYRECORD)) {
                target.onShowRationaleByRecord(new NeedsPermissionByRecordPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_NEEDSPERMISSIONBYRECORD, REQUEST_NEEDSPERMISSIONBYRECORD);
            }
        }
    }

    /**
     * Only grantResults is inspected. On a denial, neither action runs and no callback reaches the
     * fragment, so the fragment sees silence rather than an error. Unknown codes are ignored.
     */
    static void onRequestPermissionsResult(MusicRhythmFragment target, int requestCode,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDSPERMISSIONBYSCAN:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needsPermissionByScan();
                }
                break;

            case REQUEST_NEEDSPERMISSIONBYRECORD:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needsPermissionByRecord();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Passed to the fragment's rationale UI. proceed issues the real request with the same code as
     * the direct path, so the result lands in the same switch case. cancel does nothing, leaving
     * the action unrun.
     */
    private static final class NeedsPermissionByScanPermissionRequest implements PermissionRequest {
        private final WeakReference<MusicRhythmFragment> weakTarget;

        private NeedsPermissionByScanPermissionRequest(MusicRhythmFragment target) {
            this.weakTarget = new WeakReference<MusicRhythmFragment>(target);
        }

        @Override
        public void proceed() {
            MusicRhythmFragment target = weakTarget.get();
            // If the fragment has been collected while the rationale was showing, proceed quietly
            // does nothing.
            if (target == null) return;
            target.requestPermissions(PERMISSION_NEEDSPERMISSIONBYSCAN, REQUEST_NEEDSPERMISSIONBYSCAN);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Same as the scan request, but for audio recording with code 4.
     */
    private static final class NeedsPermissionByRecordPermissionRequest implements PermissionRequest {
        private final WeakReference<MusicRhythmFragment> weakTarget;

        private NeedsPermissionByRecordPermissionRequest(MusicRhythmFragment target) {
            this.weakTarget = new WeakReference<MusicRhythmFragment>(target);
        }

        @Override
        public void proceed() {
            MusicRhythmFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_NEEDSPERMISSIONBYRECORD, REQUEST_NEEDSPERMISSIONBYRECORD);
        }

        @Override
        public void cancel() {
        }
    }
}
