/*
 * Fetches products and waits for purchase product details off the main thread, then hands the
 * result to the caller. Both methods run on viewModelScope with Dispatchers.IO and switch to Main
 * before invoking the callback, so callbacks can update UI and stop once the view model is
 * cleared.
 */
package app.listing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.Product
import app.catalog.ProductList
import app.product.data.ProductRepository
import billing.PurchaseManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProductViewModel(application: Application) : AndroidViewModel(application) {

    fun loadProducts(
        productType: Product.ProductType,
        categoryId: String,
        callback: (ProductList?) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val products = ProductRepository.getProductsById(productType, categoryId)

            // A null product list is passed through to the callback unchanged.
            withContext(Dispatchers.Main) {
                callback.invoke(products)
            }
        }
    }

    fun whenReady(callback: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // Without an existing PurchaseManager instance, the callback is never invoked.
            if (PurchaseManager.getExistingInstance() != null) {
                PurchaseManager.getInstance()?.loadProductDetails {
                    // Relaunched on Main because loadProductDetails may finish on any thread.
                    viewModelScope.launch(Dispatchers.Main) {
                        callback()
                    }
                }
            }
        }
    }
}
