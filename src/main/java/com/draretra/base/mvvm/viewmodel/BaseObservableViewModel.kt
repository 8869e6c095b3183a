/*
 * Android ViewModel base that implements data binding's Observable by keeping listeners in a
 * PropertyChangeRegistry; subclasses call notifyPropertyChanged with a binding field id, or
 * notifyChange to refresh everything.
 */
package com.draretra.base.mvvm.viewmodel

import android.app.Application
import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry
import androidx.lifecycle.AndroidViewModel

open class BaseObservableViewModel(application: Application): AndroidViewModel(application),
    Observable {
    private val callbacks  = PropertyChangeRegistry()

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.add(callback)
    }

    fun notifyChange() {
        // Field id 0 tells listeners that every property changed.
        callbacks.notifyCallbacks(this, 0, null)
    }

    fun notifyPropertyChanged(fieldId: Int) {
        callbacks.notifyCallbacks(this, fieldId, null)
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.remove(callback)
    }
}
