/*
 * A persisted light show: a list of elements, each a group, device or scene carrying its own timed
 * effects, plus the tune name, type, music path and length. The typed constructor reserves slot 0
 * for a scene element, and the editing methods assign element ids from list positions, so an
 * effect's elementId picks its element. For playback, resetEffectlist merges the effects of every
 * element into one time-sorted list, and getRunEffect walks it with a cursor. The lists, cursor
 * and create flag are transient.
 */
package com.lannedex.mesh.ble.bean.tune;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lannedex.mesh.ble.bean.BaseBean;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.lannedex.mesh.ble.bean.rhythm.MusicItem;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Table(name = "MeshTune")
public class MeshTune extends MeshTuneBase implements Serializable {

	public final static String COLUMN_MESH_TUNE_NAME = "mesh_tune_total_name";
	public final static String COLUMN_MESH_TUNE_TOTAL_TIME = "mesh_tune_total_time";
	public final static String COLUMN_MESH_TUNE_TYPE = "mesh_tune_type";
	public final static String COLUMN_MESH_TUNE_FILE_PATH = "mesh_tune_file_path";

	@Column(column = COLUMN_MESH_TUNE_TOTAL_TIME)
	private int totalTime;
	@Column(column = COLUMN_MESH_TUNE_TYPE)
	private int tuneType;
	@Column(column = COLUMN_MESH_TUNE_NAME)
	private String tuneName;
	@Column(column = COLUMN_MESH_TUNE_FILE_PATH)
	private String musicFilePath;
	@Column(column = "mesh_share_user_name")
	private String userName;

	/**
	 * 获取时间升序列表
	 */
	@Transient
	private List<MeshTuneEffect> effectList = null;
	/**
	 * Index of the next effect getRunEffect will hand out.
	 */
	@Transient
	private int runTimeIndex = 0;
	@Transient
	private List<MeshTuneElement> elementList = null;  // 设备列表
	@Transient
	private boolean isCreate = false;

	/**
	 * Leaves the element list empty and the timestamp zero, with no scene slot.
	 */
	public MeshTune() {
		super();
		this.timestamp = 0;
		this.tuneType = IMeshTuneMode.TYPE_MESH_TUNE_NO_MUSIC;
		this.tuneName = "";
		this.userName = "";
		elementList = new ArrayList<>();
	}

	public MeshTune(@IMeshTuneMode int type) {
		super();
		this.timestamp = System.currentTimeMillis();
		this.tuneType = type;
		this.tuneName = "";
		this.userName = "";
		this.tuneType = type;
		this.isCreate = true;
		elementList = new ArrayList<>();
		// deleteElement and replaceElement both refuse index 0, so this scene slot stays in place.
		MeshTuneElement element = new MeshTuneElement<MeshScene>(new MeshScene(), 0);
		elementList.add(0, element);
	}

	public void deleteElement(int index) {
		// Index 0, the scene slot, and out-of-range indexes are ignored.
		if (index <= 0 || index >= getElementList().size()) return;
		elementList.remove(index);
		// Elements above the removed id get changeEffectId with their id minus one, so after
		// deleting 1 from ids 0,1,2,3 the elements with ids 2 and 3 are handed 1 and 2.
		for (MeshTuneElement element : elementList) {
			if (element.getElementId() > index) {
				element.changeEffectId(element.getElementId() - 1);
			}
		}
	}

	public void appentElement(BaseBean bean) {
		// Scenes are skipped; any other bean that is not a MeshGroup is cast to MeshDevice, so
		// other types throw ClassCastException.
		if (bean instanceof MeshScene) return;
		if (bean instanceof MeshGroup) {
			// The id is the current size, i.e. the element's position after the add; groups use
			// their group id as the short address.
			MeshTuneElement<MeshGroup> element = new MeshTuneElement<MeshGroup>((MeshGroup) bean, elementList.size());
			element.timestamp = timestamp;
			element.setShortAddr(((MeshGroup) bean).getGroupId());
			elementList.add(element);
		} else {
			MeshTuneElement<MeshDevice> element = new MeshTuneElement<MeshDevice>((MeshDevice) bean, elementList.size());
			element.timestamp = timestamp;
			element.setShortAddr(((MeshDevice) bean).getShortAddr());
			elementList.add(element);
		}
	}

	public void replaceElement(int index, BaseBean bean) {
		if (bean == null || bean instanceof MeshScene) return;
		if (index <= 0 || index >= elementList.size()) return;
		// The slot's existing effects move to the new target, so changing the device or group
		// keeps the timeline.
		List<MeshTuneEffect> list = elementList.get(index).getEffectList();
		if (bean instanceof MeshGroup) {
			MeshTuneElement<MeshGroup> element = new MeshTuneElement<MeshGroup>((MeshGroup) bean, index);
			element.timestamp = timestamp;
			element.setEffectList(list);
			elementList.set(index, element);
		} else {
			MeshTuneElement<MeshDevice> element = new MeshTuneElement<MeshDevice>((MeshDevice) bean, index);
			element.timestamp = timestamp;
			element.setEffectList(list);
			elementList.set(index, element);
		}
	}


	public boolean insertEffect(MeshTuneEffect effect) {
		// Empty effects and ones whose elementId has no slot are rejected; accepted ones take the
		// tune's timestamp.
		if (effect == null || effect.isEmpty()) return false;
		int elementId = effect.getElementId();
		if (elementId < 0 || elementId >= elementList.size()) return false;
		MeshTuneElement element = elementList.get(elementId);
		effect.timestamp = timestamp;
		element.addEffect(effect);
		return true;
	}

	public MeshTuneEffect findMeshEffect(int elementIndex, @NonNull String uniqueKey) {
		if (elementIndex < 0 || elementIndex >= elementList.size()) return null;
		return elementList.get(elementIndex).findEffect(uniqueKey);
	}

	public boolean deleteMeshEffect(int elementIndex, @NonNull String uniqueKey) {
		if (elementIndex < 0 || elementIndex >= elementList.size()) return false;
		// Returns true once the index is valid, whatever removeEffect finds.
		MeshTuneElement element = elementList.get(elementIndex);
		element.removeEffect(uniqueKey);
		return true;
	}

	public int getTuneType() {
		return tuneType;
	}

	public void setTuneType(int tuneType) {
		this.tuneType = tuneType;
	}

	public String getMusicFilePath() {
		return musicFilePath;
	}

	public void setMusicFilePath(String musicFilePath) {
		this.musicFilePath = musicFilePath;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setMusicItem(MusicItem item) {
		if (item != null) {
			setTotalTime(item.getDuration());
			setMusicFilePath(item.getPath());
		}
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	//获取曲名
	public String getMusicFileName() {
		// Strips the last extension, e.g. a.b.mp3 gives a.b; empty when the file cannot be played.
		String musicFileName = "";
		if (canPlayMusic()) {
			File file = new File(getMusicFilePath());
			musicFileName = file.getName();
			if (!TextUtils.isEmpty(musicFileName)) {
				int pos = musicFileName.lastIndexOf('.');
				if (pos >= 0) {
					musicFileName = musicFileName.substring(0, pos);
				}
			}
		}
		return musicFileName;
	}

	/**
	 * 获取配置列表
	 */
	public List<MeshTuneElement> getElementList() {
		return elementList;
	}

	/**
	 * 获取灯效相同时间列表
	 */
	public List<MeshTuneEffect> getEffectList() {
		return effectList;
	}

	/**
	 * 获取时间的效果内容
	 */
	public MeshTuneEffect getRunEffect(int time) {
		// Requires resetEffectlist first, as effectList starts null. Each call returns at most one
		// due effect and moves the cursor one step: for times 0, 0, 500 and time 0, two calls
		// return both effects at 0 and the third returns null.
		int index = runTimeIndex;
		if (index < effectList.size()) {
			MeshTuneEffect effect = effectList.get(index);
			if (effect.getEffectTime() > time) {
				return null;
			}
			runTimeIndex++;
			return effect;
		}
		return null;
	}

	/**
	 * 刷新列表，处理同一个时间针对不同的灯或分组的顺序
	 */
	public void resetEffectlist(int time) {
		// Rebuilding restarts the cursor and picks up edits made since the last build.
		runTimeIndex = 0;
		effectList = new ArrayList<>();
		for (MeshTuneElement element : elementList) {
			effectList.addAll(element.getEffectList());
		}
		// Collections.sort is stable and compareTo looks only at time, so effects sharing a time
		// keep element order, slot 0 first.
		Collections.sort(effectList);
		// A first effect that is already due moves the cursor past that one entry.
		getRunEffect(time);
	}

	public String generateEffectUniqueKey() {
		// Keys made within the same millisecond are equal.
		return Long.toString(System.currentTimeMillis());
	}

	public boolean canPlayMusic() {
		// True only for a non-empty path naming an existing file.
		return !(TextUtils.isEmpty(musicFilePath) || !(new File(musicFilePath).exists()));
	}

	@Override
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getTuneName() {
		return tuneName;
	}

	public void setTuneName(String tuneName) {
		this.tuneName = tuneName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isCreate() {
		return isCreate;
	}

	public void setCreate(boolean create) {
		isCreate = create;
	}
}
