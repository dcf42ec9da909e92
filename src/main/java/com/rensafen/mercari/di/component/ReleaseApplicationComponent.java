/*
 * Extends the app graph with a builder contract, a static factory and an injection method for
 * ReleaseThisApplication.
 */
package com.rensafen.mercari.di.component;

import com.rensafen.mercari.ReleaseThisApplication;
import com.rensafen.mercari.ThisApplication;

public interface ReleaseApplicationComponent extends ApplicationComponent {

    interface Builder {
        Builder setApplication(ThisApplication application);

        ReleaseApplicationComponent build();
    }

    final class Factory {
        /**
         * Builds the graph through AppInjectorComponent's builder with the given application and
         * returns it typed as ApplicationComponent.
         */
        public static ApplicationComponent create(ThisApplication application) {

            return AppInjectorComponent.builder()
                    .setApplication(application)
                    .build();
        }
    }

    void inject(ReleaseThisApplication releaseThisApplication);
}
