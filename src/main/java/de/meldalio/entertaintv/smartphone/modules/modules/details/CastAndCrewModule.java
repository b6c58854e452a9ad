/*
 * Shows one cast or crew entry of an asset: the person's name as the title and the character name
 * or role label as the subtitle, with the person's image loaded once the view is measured. A click
 * from a logged-in user records a teaser impression and opens the person's filmography screen
 * through the hosting NavigationManager. Logged-out users are sent to the splash deep link
 * instead.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.details;

import app.core.ServiceLocator;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.text.TextBuilder;
import app.ui.holder.VodCastViewHolder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.ati.TeaserImpressionHitParameters;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasCastAndCrew;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasPerson;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.NavigationHost;
import de.meldalio.entertaintv.smartphone.utils.NavigationManager;

import util.GroupedItem;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import app.details.FilmographyFragment;

public class CastAndCrewModule extends Module<VodCastViewHolder> {

    /**
     * Holds the one cast entry this module shows; its person and fictional character may be null.
     */
    private VodasCastAndCrew castAndCrew;
    private Activity activity;

    public CastAndCrewModule(VodasCastAndCrew cast, Activity activity) {
        this.castAndCrew = cast;
        this.activity = activity;
    }

    /**
     * The view's context must be a NavigationHost for the push to the filmography screen to work.
     */
    private final View.OnClickListener clickListener = view -> {
        if (ServiceLocator.authManager.isLoggedIn()) {
            VodasPerson person = castAndCrew.getPerson();
            // Without a person there is no id to open, so the click is ignored and nothing is
            // tracked.
            if (person == null) {
                return;
            }

            ServiceLocator.analyticsService
                    .ati().handleEvent(EventHit.TEASER_IMPRESSION, TeaserImpressionHitParameters.of(new GroupedItem<String>(1, person.getId())));

            String name = person.getFullName();
            // When the full name is empty, a name is built from the first, middle and last names.
            if (TextUtils.isEmpty(name)) {
                name = new TextBuilder()
                        .addText(person.getFirstName())
                        .addOptionalText(" ")
                        .addText(person.getMiddleName())
                        .addOptionalText(" ")
                        .addText(person.getLastName())
                        .toString();
            }

            String role = castAndCrew.getRole();
            if (!TextUtils.isEmpty(role)) {
                // "actor" and "director" (in any letter case) are replaced by localized labels,
                // and any other role is capitalized. A null or empty role is passed on unchanged.
                if ("actor".equalsIgnoreCase(role)) {
                    role = LocalizedText.getResourceText(StringResources.cast_role_actor);
                } else if ("director".equalsIgnoreCase(role)) {
                    role = LocalizedText.getResourceText(StringResources.cast_role_director);
                } else {
                    role = AppUtils.capitalizeFirst(role);
                }
            }

            // A missing image object gives a null URL, which is passed on to the fragment.
            String imageUrl = person.getImage() == null ? null : person.getImage().getHref();
            ((NavigationHost) view.getContext()).getNavigationManager().pushFragment(
                    FilmographyFragment.newInstance(
                            person.getId(),
                            name,
                            role,
                            imageUrl
                    ), NavigationManager.TransitionType.SLIDE_AUTO);
        } else {
            AppUtils.handleSplashDeepLink(activity);
        }
    };

    @Override
    public void onBindViewHolder(VodCastViewHolder holder) {
        holder.itemView.setOnClickListener(clickListener);

        // The parts are joined with trailing spaces, so a person with a first name but no last
        // name shows as "Anna " with a trailing space. A null person shows an empty title.
        String actorName = "";
        VodasPerson person = castAndCrew.getPerson();
        if (person != null) {
            if (person.getFirstName() != null) {
                actorName = actorName + person.getFirstName() + " ";
            }
            if (person.getMiddleName() != null) {
                actorName = actorName + person.getMiddleName() + " ";
            }
            if (person.getLastName() != null) {
                actorName = actorName + person.getLastName();
            }
        }
        holder.title.setText(actorName);
        holder.title.setEllipsize(null);

        // The subtitle prefers the fictional character's name; only when that is empty does the
        // role label below fill it.
        String role = "";
        VodasPerson fictionalPerson = castAndCrew.getFictionalCharacter();
        if (fictionalPerson != null) {
            if (fictionalPerson.getFirstName() != null) {
                role = role + fictionalPerson.getFirstName() + " ";
            }
            if (fictionalPerson.getMiddleName() != null) {
                role = role + fictionalPerson.getMiddleName() + " ";
            }
            if (fictionalPerson.getLastName() != null) {
                role = role + fictionalPerson.getLastName();
            }
        }

        // A role other than actor or director with no character name leaves the subtitle empty.
        if ("actor".equalsIgnoreCase(castAndCrew.getRole()) && role.isEmpty()) {
            role = LocalizedText.getResourceText(StringResources.cast_role_actor);
        } else if ("director".equalsIgnoreCase(castAndCrew.getRole()) && role.isEmpty()) {
            role = LocalizedText.getResourceText(StringResources.cast_role_director);
        }
        holder.subTitle.setText(role);
        holder.subTitle.setEllipsize(null);
    }

    @Override
    public VodCastViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new VodCastViewHolder(moduleView);
    }

    @Override
    public void onViewMeasured(VodCastViewHolder holder) {
        super.onViewMeasured(holder);

        // Without a person image, only the default cast placeholder is set. With one, the image is
        // loaded at the view's size with no placeholder, and the default image is hidden.
        String imagePath = castAndCrew.getPerson() == null ? null : castAndCrew.getPerson().getImageHref();
        if (imagePath != null) {
            ImageLoader.load(ImageUrlBuilder.buildViewImageUrl(imagePath, holder.image))
                    .placeholder(0)
                    .into(holder.image);

            holder.defaultImage.setVisibility(View.GONE);
        } else {
            holder.defaultImage.setImageResource(DrawableIds.placeholder_cast);
        }
    }
}
