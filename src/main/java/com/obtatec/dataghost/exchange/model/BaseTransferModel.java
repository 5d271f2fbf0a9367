/*
 * Tracks the progress of a data transfer by data type: registration calls add each outgoing item's
 * size and count to per-type totals, and progress callbacks keep per-type completed sizes and
 * counts. After each progress callback the per-type completed sizes are summed into
 * totalCompletedItemsSize and handed, with totalSize, to the speed calculator, which also produces
 * the remaining-time text. Percent getters divide completed sizes by registered sizes, so items
 * should be registered through updateTotalSize and updateDataTypeNeedCompletedSizeMap before their
 * progress arrives. recordStartTime should run before the first progress callback so the first
 * speed window starts at the transfer start. Only FileTransportItem instances change the maps.
 */
package com.obtatec.dataghost.exchange.model;

import android.os.SystemClock;
import android.text.TextUtils;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.transport.SystemDataTransportItem;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.sdk.vo.transport.FileTransportItem;
import com.obtatec.dataghost.sdk.vo.transport.ITransportItem;
import com.obtatec.dataghost.util.LogUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 传输Model 传输数据所有过程中的信息,包括进度，数据类型等信息.
 */
public abstract class BaseTransferModel {
    private static final String COUNT_TAG = "TRANSFERMODEL_COUNT_TAG";
    /**
     * Completed bytes per data type, including the part of the item still in flight; summed by
     * setTotalCompletedSize.
     */
    private Map<DataType, Long> dataTypeTotalCompletedSizeMap;
    /**
     * Completed bytes per data type counting only finished items; this is the base onto which
     * in-flight progress is added.
     */
    private Map<DataType, Long> dataTypeItemsCompletedSizeMap;
    /**
     * Registered bytes per data type, the denominator of getDataTypeCompletedPercent.
     */
    private Map<DataType, Long> dataTypeTotalSizeMap;
    /**
     * Registered item counts per data type, with ringtone and private kinds folded into RINGTONE
     * and PRIVATE_DATA by updateCountMap.
     */
    private Map<DataType, Long> dataTypeTotalCountMap;
    /**
     * Finished item counts, folded the same way; summed by getTotalCompleteCount.
     */
    private Map<DataType, Long> dataTypeTotalCompletedCountMap;
    private DataType currentDataType;
    /**
     * Sum of all registered item sizes, built up only by the updateTotalSize overloads.
     */
    private long totalSize;
    private long totalCompletedItemsSize;//已从item中更新的总进度。
    /**
     * totalCount and completeCount are only set and read through their accessors; nothing in this
     * class derives them from the maps.
     */
    private int totalCount;
    private int completeCount;
    /**
     * Decides how speed and remaining time are computed; the constructor installs the real-time
     * variant.
     */
    private SpeedCalculateRealTime speedCalculate;
    
    /**
     * Contract for speed calculators: recordStartTime first, calculateSpeed on every progress
     * change, and getCompletedExpectedTimeMinute for the remaining-time text.
     */
    public abstract class BaseSpeedCalculate{
    	public abstract void recordStartTime();
    	public abstract void calculateSpeed(long totalSize,
                long totalCompletedItemsSize);
    	public abstract String getCompletedExpectedTimeMinute(long totalSize,
                long totalCompletedItemsSize);
    }
    
    
	/**
	 * Measures speed over a sliding window: each calculation divides the bytes moved since the
	 * previous calculation by the time since then, and the wait between calculations grows.
	 */
	public class SpeedCalculateRealTime extends BaseSpeedCalculate{
        private long startedTime = 0;
        private long startedSize = 0;
        /**
         * Minimum milliseconds between calculations; it starts at 1000 and grows by 2000 per
         * calculation until it passes 20000, ending at 21000.
         */
        private long timeIntervalSpeed = 1000;
        private long timeMaxInterval = 20 * 1000;
        private long currentSpeed = 0;
        @Override
        public void recordStartTime() {
            startedTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void calculateSpeed(long totalSize, long totalCompletedSize) {
            // Skips the calculation while the window is shorter than timeIntervalSpeed, but only
            // once a previous calculation has stored a nonzero startedSize; while startedSize is
            // 0, every call calculates.
            long timeInterval = SystemClock.elapsedRealtime() - startedTime;
            if (timeInterval <= 0 || timeInterval < timeIntervalSpeed)
                if (startedSize != 0) {
                    return;
                }
            // Lengthens the wait for the next window before the new window is started at now.
            increaseTimeInterval();
            startedTime = SystemClock.elapsedRealtime();

            // Divides by the measured time, at least 1 ms. Example: 6000 bytes in 3000 ms give
            // 6000*1000/3000 = 2000.
            currentSpeed =
                    (totalCompletedSize - startedSize) * 1000 / Math.max(timeInterval, 1);
            // Remembers the completed bytes so the next window counts only what moved after this
            // point.
            startedSize = totalCompletedSize;
        }

        private void increaseTimeInterval() {
            if (timeIntervalSpeed <= timeMaxInterval) {
                timeIntervalSpeed += 2000;
            }
        }

        @Override
        public String getCompletedExpectedTimeMinute(long totalSize,
                long totalCompletedSize) {
        	String str ="";
        	// Returns an empty string until a first speed has been computed, which also keeps the
        	// division below from dividing by zero.
        	if(currentSpeed == 0)
        	{
        		return str;
        	}
            // Seconds left at the current speed, then split into minutes and seconds.
            long time = ((totalSize - totalCompletedSize) / currentSpeed);
            long minute = (time / 60);
            long second = (time % 60);
            // Rounds up to the next minute when more than 28 seconds remain in it. Example: 200000
            // bytes left at 2000 bytes per second give 100 s, that is 1 min 40 s, shown as 2
            // minutes.
            if(minute > 0 && second > 28){
            	minute = minute+1;
            }
            // Caps the estimate at 60 minutes.
            if(minute > 60){
            	minute = 60;
            }
            // Under a minute the text shows seconds, at least 1, with the R.string.ms unit;
            // otherwise it shows minutes with R.string.mm.
            if (minute <= 0) {
					if (second <= 0) {
						second = 1;
					}
					str = second + DataGhostApp.getConext().getString(R.string.ms);
            } else {
				str = minute + DataGhostApp.getConext().getString(R.string.mm);
            }
			return str;
        }

    }

    /**
     * Measures the mean speed since recordStartTime: startedTime is never moved and startedSize
     * stays 0, so each calculation divides all completed bytes by all elapsed time.
     */
    public class SpeedCalculateAverage extends BaseSpeedCalculate{
        private long startedTime = 0;
        private long startedSize = 0;
        private long nextCalculateTime = 0; 
        /**
         * Delay before the next calculation is allowed; it starts at 1000 ms and grows by 500
         * while it is at most 5000, ending at 5500.
         */
        private long timeAdded = 1000; 
        private long timeMaxInterval = 5 * 1000;
  
        
        private long currentSpeed = 0;

        @Override
        public void recordStartTime() {
            startedTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void calculateSpeed(long totalSize, long totalCompletedSize) {
            long timeInterval = SystemClock.elapsedRealtime() - startedTime;
            if (timeInterval <= 0) {
                return;
            }
            // Calls before nextCalculateTime keep the previous speed.
            if(SystemClock.elapsedRealtime() < nextCalculateTime)
            {
            	return;
            }
            increaseTimeInterval();
            currentSpeed = (totalCompletedSize - startedSize) * 1000 / timeInterval;
        }

        private void increaseTimeInterval() {
        	// Schedules the next calculation with the current delay, then lengthens the delay for
        	// the one after.
        	nextCalculateTime = SystemClock.elapsedRealtime() + timeAdded;
            if (timeAdded <= timeMaxInterval) {
            	timeAdded += 500;
            }
        }

        @Override
        public String getCompletedExpectedTimeMinute(long totalSize,
                long totalCompletedSize) {
            String str;
            // Without a measured speed, the estimate assumes 2048 bytes per second: remaining
            // bytes / 1024 / 60 / 2. Example: 245760 bytes left give 240, then 4, then 2 minutes;
            // a result of 0 is shown as 1 minute.
            if (currentSpeed == 0) {
                long time =
                        ((totalSize - totalCompletedSize) / 1024 / 60 / 2);
				if(time==0){
					str = "1" + DataGhostApp.getConext().getString(R.string.mm);
				}else{
					str = time + DataGhostApp.getConext().getString(R.string.mm);
				}
            } else {
                // With a speed, the same rounding, 60-minute cap and seconds rules as the
                // real-time variant apply.
                long time = ((totalSize - totalCompletedSize) / currentSpeed);
                long minute = (time / 60);
                long second = (time % 60);
                if (minute > 0 && second > 28) {
                    minute = minute + 1;
                }
                if (minute > 60) {
                    minute = 60;
                }

                if (minute == 0) {
                    if (second == 0) {
                        second = 1;
                    }
                    str =
                            second
                                    + DataGhostApp.getConext().getString(R.string.ms);
                } else {
                    str =
                            minute
                                    + DataGhostApp.getConext().getString(R.string.mm);
                }

            }
            return str;
        }

    }
	
    public BaseTransferModel() {
        // The packages of a transfer travel on one thread each, which all update these maps.
        dataTypeTotalCompletedSizeMap = new ConcurrentHashMap<DataType, Long>();
        dataTypeItemsCompletedSizeMap = new ConcurrentHashMap<DataType, Long>();
        dataTypeTotalSizeMap = new ConcurrentHashMap<DataType, Long>();
        dataTypeTotalCountMap = new ConcurrentHashMap<DataType, Long>();
        dataTypeTotalCompletedCountMap = new ConcurrentHashMap<DataType, Long>();
        speedCalculate = new SpeedCalculateRealTime();
        totalSize = 0;
        totalCompletedItemsSize = 0;
        totalCount = 0;
        completeCount = 0;

    }

    /**
     * Starts the speed window; progress callbacks that come before this measure from a start time
     * of 0.
     */
    public void recordStartTime() {
        speedCalculate.recordStartTime();
    }

    public Map<DataType, Long> getDataTypeTotalCountMap() {
        return dataTypeTotalCountMap;
    }

    /**
     * Replaces the map reference, so later count updates go into the map passed in.
     */
    public void setDataTypeTotalCountMap(Map<DataType, Long> dataTypeTotalCountMap) {
        this.dataTypeTotalCountMap = dataTypeTotalCountMap;
    }

    public Map<DataType, Long> getDataTypeTotalCompletedCountMap() {
        return dataTypeTotalCompletedCountMap;
    }

    public void setDataTypeTotalCompletedCountMap(
            Map<DataType, Long> dataTypeTotalCompletedCountMap) {
        this.dataTypeTotalCompletedCountMap = dataTypeTotalCompletedCountMap;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getTotalCompletedItemsSize() {
        return totalCompletedItemsSize;
    }

    /**
     * Adds up finished item counts across all data types, including the zero entries written when
     * items are registered.
     */
    public long getTotalCompleteCount() {
        long countComplete = 0;
        Set<DataType> keySet = dataTypeTotalCompletedCountMap.keySet();
        for (DataType dataType : keySet) {
            countComplete += dataTypeTotalCompletedCountMap.get(dataType);
        }
        return countComplete;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }

    @Deprecated
    public void updateItemCompleted(ITransportItem transportItem) {
        updateSizeMap(dataTypeTotalCompletedSizeMap, transportItem);
        setTotalCompletedSize();
        speedCalculate.calculateSpeed(totalSize, totalCompletedItemsSize);
    }
    
    /**
     * Reports in-flight progress: addSize is the bytes of the current item moved so far, not an
     * increment, because each call rebuilds the type's completed size from the finished-items
     * base.
     */
    public void onStreamUpdate(ITransportItem transportItem,long addSize){
    	updateTotalCompleteMap(transportItem, addSize);
        setTotalCompletedSize();
        speedCalculate.calculateSpeed(totalSize, totalCompletedItemsSize);
    }
	/**
	 * 根据已传输大小更新进度
	 * 
	 * @param transportItem
	 * @param addSize
	 */
	private void updateTotalCompleteMap(ITransportItem transportItem,
			long addSize) {
		if (transportItem instanceof FileTransportItem) {
			FileTransportItem fileTransportItem = (FileTransportItem) transportItem;
			DataType dataType = fileTransportItem.getDataType();
			// Creates zero entries so the get below cannot unbox null for a type seen for the
			// first time.
			if (!dataTypeItemsCompletedSizeMap.containsKey(dataType)) {
				dataTypeItemsCompletedSizeMap.put(dataType, 0L);
			}
			if (!dataTypeTotalCompletedSizeMap.containsKey(dataType)) {
				dataTypeTotalCompletedSizeMap.put(dataType, 0L);
			}
			// Example: with 5000 bytes of finished items and addSize 300, the type's completed
			// size becomes 5300; a later call with 600 makes it 5600, not 5900.
			long currentSize = dataTypeItemsCompletedSizeMap.get(dataType);
			currentSize += addSize;
			dataTypeTotalCompletedSizeMap.put(fileTransportItem.getDataType(),
					currentSize);
		}
	}

	/**
	 * item传输完成之后后需要更新totalCompleteSizeMap，为其加上item的大小。
	 * @param transportItem
	 */
	public void onStreamItemComplete(ITransportItem transportItem) {
		// Expects a FileTransportItem; the cast throws for anything else before any map changes.
		FileTransportItem fileTransportItem = (FileTransportItem) transportItem;
		// Sets the type's completed size to the base plus the full item size, and the next call
		// copies that into the base so the next item's progress starts from it. Example: base 5000
		// and an item of 1000 bytes leave both at 6000.
		updateTotalCompleteMap(transportItem,fileTransportItem.getSize());
		updateItemsCompletedSizeMap(transportItem);
		// Counts the finished item under its folded data type.
		updateCountMap(dataTypeTotalCompletedCountMap, transportItem);
        // The sum must be refreshed before calculateSpeed so that the speed includes this item's
        // bytes.
        setTotalCompletedSize();
        speedCalculate.calculateSpeed(totalSize, totalCompletedItemsSize);
	}

	private void updateItemsCompletedSizeMap(ITransportItem transportItem) {
		if (transportItem instanceof FileTransportItem) {
			FileTransportItem fileTransportItem = (FileTransportItem) transportItem;
			dataTypeItemsCompletedSizeMap.put(fileTransportItem.getDataType(), dataTypeTotalCompletedSizeMap.get(fileTransportItem.getDataType()));
		}
	}
	
    /**
     * Adds a raw size to the overall total without touching the per-type maps.
     */
    public void updateTotalSize(long size) {
        totalSize += size;
    }

    /**
     * 更新总大小
     */
    public void updateTotalSize(ITransportItem iTransportItem) {
        if (iTransportItem instanceof FileTransportItem) {
            FileTransportItem fileTransportItem = (FileTransportItem) iTransportItem;
            totalSize += fileTransportItem.getSize();
            LogUtil.d(fileTransportItem.getSendPath()+" ,size="+fileTransportItem.getSize()+"totalsize="+totalSize);
        }
    }

    /**
     * Registers an item to send: adds its size and count to the per-type totals and sets its
     * type's finished count to 0.
     */
    public void updateDataTypeNeedCompletedSizeMap(ITransportItem transportItem) {
        updateSizeMap(dataTypeTotalSizeMap, transportItem);
        updateCountMap(dataTypeTotalCountMap, transportItem);
        initeCompletedMap(transportItem);
    }


    /**
     * Each registration writes 0 under the item's own data type, so registering an item after
     * others of that type have finished clears their count.
     */
    private void initeCompletedMap(ITransportItem transportItem) {
        if (transportItem instanceof FileTransportItem) {
            FileTransportItem fileTransportItem = (FileTransportItem) transportItem;
            dataTypeTotalCompletedCountMap.put(
                    fileTransportItem.getDataType(), 0L);
        }
    }

    /**
     * 获取总共进度
     */
    public int getTotalCompletedPercent() {
        int percent = 0;
        // A zero totalSize returns 0, so the division below never divides by zero.
        if (totalSize == 0) {
            percent = 0;
        } else {
            percent = (int) (totalCompletedItemsSize * 100 / totalSize);
            // Stays at 99 even when all bytes are done, so 100 is never returned here. Example:
            // 990 of 1000 bytes give 99; 1000 of 1000 give 100, shown as 99.
            if (percent >= 99) {
                percent = 99;
            }
        }
        return percent;
    }

    /**
     * 根据数据类型获取进度
     */
    public int getDataTypeCompletedPercent(DataType dataType) {
        // Returns 0 for unregistered types, zero-size types and types with no progress yet.
        // Otherwise the result is truncated; for example, 250 of 1000 registered bytes give 25.
        if (!dataTypeTotalSizeMap.containsKey(dataType)) {
            return 0;
        }
        if (dataTypeTotalSizeMap.get(dataType) == 0) {
            return 0;
        } else {
            Long completedSize = dataTypeTotalCompletedSizeMap.get(dataType);
            if (completedSize == null) {
                return 0;
            }
            return (int) (completedSize * 100 / dataTypeTotalSizeMap
                    .get(dataType));
        }
    }

    public DataType getCurrentDataType() {
        return currentDataType;
    }

    public void setCurrentDataType(DataType currentDataType) {
        this.currentDataType = currentDataType;
    }

    /**
     * Adds the item's size to the given map under its data type, starting the entry at that size
     * when it is absent; types are not folded here.
     */
    private void updateSizeMap(Map<DataType, Long> sizeMap,
            ITransportItem transportItem) {
        if (transportItem instanceof FileTransportItem) {
            FileTransportItem fileTransportItem = (FileTransportItem) transportItem;
            long updatetsize = fileTransportItem.getSize();
            DataType dataType = fileTransportItem.getDataType();
            if (!sizeMap.containsKey(dataType)) {
                sizeMap.put(dataType, updatetsize);
            } else {
                long currentSize = sizeMap.get(dataType);
                currentSize += updatetsize;
                sizeMap.put(fileTransportItem.getDataType(), currentSize);
            }
        }
    }

    /**
     * Same accumulation for a known size and type, straight into the registered-size map.
     */
    public void updateSizeMap(long updatetsize, DataType dataType) {
        if (!dataTypeTotalSizeMap.containsKey(dataType)) {
            dataTypeTotalSizeMap.put(dataType, updatetsize);
        } else {
            long currentSize = dataTypeTotalSizeMap.get(dataType);
            currentSize += updatetsize;
            dataTypeTotalSizeMap.put(dataType, currentSize);
        }
    }

    /**
     * Each SystemDataTransportItem contributes its getNumberInItem, an APP item contributes 1 only
     * when its send path ends in .apk, and any other file contributes 1.
     */
    private void updateCountMap(Map<DataType, Long> countMap,
            ITransportItem transportItem) {
        if (transportItem instanceof FileTransportItem) {
            long count = 0;
            DataType dataType;
            if (transportItem instanceof SystemDataTransportItem) {
                SystemDataTransportItem systemDataTransportItem = (SystemDataTransportItem) transportItem;
                dataType = systemDataTransportItem.getDataType();
                count = systemDataTransportItem.getNumberInItem();
            } else {
                FileTransportItem fileTransportItem = (FileTransportItem) transportItem;
                dataType = fileTransportItem.getDataType();
                
				if (dataType == DataType.APP
						&& isAppDataFile(fileTransportItem)) {
					count = 0;
				} else {
					count = 1;
				}
            }
            // Folds both ringtone kinds into RINGTONE and the five private kinds into
            // PRIVATE_DATA, so each group is counted under one key.
            if (dataType == DataType.SMS_RINGTONE
                    || dataType == DataType.CALLS_RINGTONE) {
                dataType = DataType.RINGTONE;
            }
            if (dataType == DataType.PRIVATE_CONTACT
                    || dataType == DataType.PRIVATE_CALL
                    || dataType == DataType.PRIVATE_SMS
                    || dataType == DataType.PRIVATE_IMAGE
                    || dataType == DataType.PRIVATE_FILE) {
                dataType = DataType.PRIVATE_DATA;
            }

            if (!countMap.containsKey(dataType)) {
                countMap.put(dataType, count);
            } else {
                long currentCount = countMap.get(dataType);
                countMap.put(dataType, currentCount + count);
            }
        }
    }

    /**
     * Adds a count straight to the registered-count map; only the two ringtone kinds are folded
     * here, and private kinds keep their own keys.
     */
    public void updateCountMap(DataType dataType, long count) {
        if (dataType == DataType.SMS_RINGTONE
                || dataType == DataType.CALLS_RINGTONE) {
            dataType = DataType.RINGTONE;
        }
        if (!dataTypeTotalCountMap.containsKey(dataType)) {
            dataTypeTotalCountMap.put(dataType, count);
        } else {
            long currentCount = dataTypeTotalCountMap.get(dataType);
            currentCount += count;
            dataTypeTotalCountMap.put(dataType, currentCount);
        }
    }

    /**
     * Treats an empty or null path, and any path not ending in .apk, as app data, so only the .apk
     * itself counts as an app.
     */
    private boolean isAppDataFile(FileTransportItem fileTransportItem) {
        String filePath = fileTransportItem.getSendPath();
        if (TextUtils.isEmpty(filePath)) {
            return true;
        }
        if (filePath.endsWith(".apk")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Delegates to the installed calculator with the current totals; the text is empty before a
     * first speed is known.
     */
    public String getCompletedExpectedTimeMinute() {
		return speedCalculate.getCompletedExpectedTimeMinute(totalSize,
				totalCompletedItemsSize);
	}

    /**
     * Recomputes the overall completed bytes from the per-type map instead of keeping a running
     * sum, so overwriting a type's value, as onStreamUpdate does, never double counts.
     */
    public void setTotalCompletedSize() {
    	long completedSize = 0;
    	Set<DataType> keyset = dataTypeTotalCompletedSizeMap.keySet();
    	for(DataType key : keyset){
    		completedSize = completedSize+ dataTypeTotalCompletedSizeMap.get(key);
    	}

    	totalCompletedItemsSize = completedSize;
    }
}
