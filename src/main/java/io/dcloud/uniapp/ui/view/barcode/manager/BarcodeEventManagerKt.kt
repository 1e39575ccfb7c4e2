package io.dcloud.uniapp.ui.view.barcode.manager
