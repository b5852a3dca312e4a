/*
 * Three onboarding phases: still checking, onboarding needed, or ready.
 */
package com.velvoza.app

enum class OnboardingState { Checking, NeedsOnboarding, Ready }
