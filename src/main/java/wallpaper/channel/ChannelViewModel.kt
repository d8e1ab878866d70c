/*
 * Refreshes products on the IO dispatcher inside viewModelScope and reports on the main thread
 * whether ProductRepository.currentProducts is non-empty; syncChannels also drives loadingState
 * and syncs subscriptions when products exist.
 */
package wallpaper.channel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.product.data.ProductRepository
import com.teltario.themeapp.belnerex.BelneRexStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChannelViewModel(application: Application) : AndroidViewModel(application) {
    private fun getAppContext(): Context = getApplication<Application>().applicationContext

    val loadingState: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)

    /**
     * 詢問最新訂閱內容，完成後以是否有內容呼叫 [callback]
     */
    fun loadChannels(callback: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            ProductRepository.fetchBelneRex(getAppContext(), true)
            // A null product list counts as unavailable.
            val isAvailable = ProductRepository.currentProducts?.isNotEmpty() ?: false

            withContext(Dispatchers.Main) {
                callback(isAvailable)
            }
        }
    }

    /**
     * 更新最新訂閱內容，有內容時同步訂閱狀態
     */
    fun syncChannels(callback: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // postValue is used because this code runs off the main thread.
            loadingState.postValue(true)

            ProductRepository.fetchBelneRex(getAppContext())
            val isAvailable = ProductRepository.currentProducts?.isNotEmpty() ?: false
            if (isAvailable) {
                // Subscriptions are synced only when products were loaded.
                BelneRexStore(getAppContext()).syncSubscriptions()
            }

            withContext(Dispatchers.Main) {
                callback(isAvailable)
            }

            // Posted only after the main-thread callback has returned.
            loadingState.postValue(false)
        }
    }
}
