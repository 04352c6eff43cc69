/*
 * Writes period states to day records when the user marks a day as a period start, using 11 for
 * start, 12 for a period day, 13 for end and 0 for a non-period day. markPeriod fills forward by
 * RecordCache's period length. Each change goes through saveRecord, which updates
 * UserDataManager's copy at once and then persists it to RecordsRepository on an io thread.
 */
package co.melrenex.pinkbird.util

import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.application.UserDataManager
import co.melrenex.pinkbird.calendar.RecordCache
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.room.RecordsRepository

import com.prolificinteractive.materialcalendarview.CalendarDay

import io.reactivex.functions.Consumer

import java.util.Calendar

object PeriodRecordPolicy {
	@JvmField val instance = this

	/**
	 * Fills the days after the start where their state is 0. With length 5, days +1 to +3 become
	 * 12 and day +4 becomes 13. An existing start merges in as 12 and an existing end stops the
	 * fill. Either of these, or any day after today, skips the extension below.
	 */
	fun markPeriod(day: CalendarDay, selectDayRecord: UserRecord = getRecord(day)) {
		val calendar = day.calendar.clone() as Calendar
		
		selectDayRecord.state = 11 //PeriodStart
		selectDayRecord.saveRecord()
		var filled = true //该布尔值为true时表示当前使用完整PeriodLength填充，应继续向后搜索填充
		val periodLength = RecordCache.instance.periodLength
		
		//从第1天开始计
		//已有PeriodStart则：不应继续向后搜索并填充；
		//已有PeriodDay的：真应继续向后搜索。
		for (i in 1 until periodLength) {
			calendar.add(Calendar.DAY_OF_MONTH, 1)
			val nextDay = CalendarDay.from(calendar)
			if (nextDay.isAfter(App.today)) {
				filled = false //该布尔值为false时表示不必继续向后搜索填充
			}
			val nextRecord = getRecord(nextDay)
			val nextRecordState = nextRecord.state
			
			if (nextRecordState == 0) { //如果明确为“非经期日”，则填充
				nextRecord.state =
						if (i == periodLength - 1)
							13 //PeriodEnd
						else
							12 //PeriodDay
				nextRecord.saveRecord()
			} else if (nextRecordState == 11) { //如果已有PeriodStart则换为PeriodDay，并停止向后搜索
				nextRecord.state = 12
				nextRecord.saveRecord()
				filled = false
				break
			} else if (nextRecordState == 13) { //如果已有PeriodEnd则停止向后搜索
				filled = false
				break
			}
		}
		
		//向后填充完整时，在其后5天内查找第一条非“非经期日”的已有记录并标记
		if (filled) {
			for (i in 0 until 5) {
				calendar.add(Calendar.DAY_OF_MONTH, 1)
				val extDay = CalendarDay.from(calendar)
				val extDayRecord = UserDataManager.getRecord(extDay)
				if (extDayRecord == null || extDayRecord.state == 0) {
					continue
				}
				extDayRecord.state = 12
				extDayRecord.saveRecord()
				// Walks back i+2 days from the found record and marks each one 12. With length 5
				// and a hit at i=1 (day +6), days +5, +4 and +3 become 12, so the old end on day
				// +4 is overwritten.
				for (j in i downTo -1) {
					calendar.add(Calendar.DAY_OF_MONTH, -1)
					val prevDay = CalendarDay.from(calendar)
					val prevRecord = UserDataManager.getRecord(prevDay)
					?: UserRecord(prevDay.calendar.timeInMillis)
					prevRecord.state = 12
					prevRecord.saveRecord()
				}
				break
			}
		}
	}

	private fun UserRecord.saveRecord() {
		UserDataManager.saveRecord(CalendarDay.from(date.toMillis()), this)
		// observeOn moves RecordSaver.accept onto the io scheduler, so the database write runs off
		// the caller's thread after the cache update.
		io.reactivex.Observable.just(this).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(RecordSaver)
	}

	private object RecordSaver : Consumer<UserRecord> {
		override fun accept(record: UserRecord) {
			log(PeriodRecordPolicy, "PeriodRecordPolicy.applyChangesToDatabase thread: ${Thread.currentThread().name}")
			RecordsRepository.insertOrUpdate(record)
		}
	}
	
	fun getRecord(day: CalendarDay): UserRecord {
		return UserDataManager.getRecord(day) ?: UserRecord(day.calendar.timeInMillis)
	}
}
