package com.velvoza.app.ui.screens
