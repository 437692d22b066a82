/*
 * Package-private class that declares no fields or methods and holds no behavior.
 */
package com.valrotix.security.master.helper;

class EmptyHolderOne {
}
