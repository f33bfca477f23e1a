/*
 * Holds the donate dialog layout's views, each found by id once in the constructor. Fields are
 * typed either View or TextView, and only the TextView ones expose text calls without a cast. The
 * standard and pro subscription blocks each have a container, price, price line, active label, two
 * subscribe texts and a subscribe button. The five donation sizes each have a container, title,
 * price line, price and purchased icon, and the remove-ads entry has a container, title, price and
 * purchased icon.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravolor.mainmodel.R;

/** View binding of layout donate_dialog. */
public final class DonateDialogBinding {
    private final View root;
    /**
     * Containers (ll), buttons (btn) and purchased icons (iv) are held as plain views, so only
     * View methods are reachable on them without a cast.
     */
    public final View btnInfo, btnClose, llSubStandard, btnSubscribeStandard, llSubPro, btnSubscribePro, llDonateSmall, ivDonateSmallPurchased, llDonateMedium, ivDonateMediumPurchased, llDonateLarge, ivDonateLargePurchased, llDonateXl, ivDonateXlPurchased, llDonateXxl, ivDonateXxlPurchased, llRemoveAds, ivRemoveAdsPurchased;
    /**
     * Titles, prices, price lines, active labels and subscribe texts are held as TextView.
     */
    public final TextView tvTagLine, tvSubStandardPrice, tvSubStandardPriceLine, tvSubStandardActive, tvPricesSubscribeTextStandard, tvSpecialPricesSubscribeTextStandard, tvSubProPrice, tvSubProPriceLine, tvSubProActive, tvPricesSubscribeTextPro, tvSpecialPricesSubscribeTextPro, tvDonateSmallTitle, tvDonateSmallPriceLine, tvDonateSmallPrice, tvDonateMediumTitle, tvDonateMediumPriceLine, tvDonateMediumPrice, tvDonateLargeTitle, tvDonateLargePriceLine, tvDonateLargePrice, tvDonateXlTitle, tvDonateXlPriceLine, tvDonateXlPrice, tvDonateXxlTitle, tvDonateXxlPriceLine, tvDonateXxlPrice, tvRemoveAdsTitle, tvRemoveAdsPrice;

    private DonateDialogBinding(View root) {
        this.root = root;
        // Each lookup searches the whole inflated tree; an id absent from the layout leaves its
        // field null rather than failing here.
        btnInfo = root.findViewById(R.id.btnInfo);
        btnClose = root.findViewById(R.id.btnClose);
        tvTagLine = root.findViewById(R.id.tvTagLine);
        llSubStandard = root.findViewById(R.id.llSubStandard);
        tvSubStandardPrice = root.findViewById(R.id.tvSubStandardPrice);
        tvSubStandardPriceLine = root.findViewById(R.id.tvSubStandardPriceLine);
        tvSubStandardActive = root.findViewById(R.id.tvSubStandardActive);
        tvPricesSubscribeTextStandard = root.findViewById(R.id.tvPricesSubscribeTextStandard);
        tvSpecialPricesSubscribeTextStandard = root.findViewById(R.id.tvSpecialPricesSubscribeTextStandard);
        btnSubscribeStandard = root.findViewById(R.id.btnSubscribeStandard);
        llSubPro = root.findViewById(R.id.llSubPro);
        tvSubProPrice = root.findViewById(R.id.tvSubProPrice);
        tvSubProPriceLine = root.findViewById(R.id.tvSubProPriceLine);
        tvSubProActive = root.findViewById(R.id.tvSubProActive);
        tvPricesSubscribeTextPro = root.findViewById(R.id.tvPricesSubscribeTextPro);
        tvSpecialPricesSubscribeTextPro = root.findViewById(R.id.tvSpecialPricesSubscribeTextPro);
        btnSubscribePro = root.findViewById(R.id.btnSubscribePro);
        llDonateSmall = root.findViewById(R.id.llDonateSmall);
        tvDonateSmallTitle = root.findViewById(R.id.tvDonateSmallTitle);
        tvDonateSmallPriceLine = root.findViewById(R.id.tvDonateSmallPriceLine);
        tvDonateSmallPrice = root.findViewById(R.id.tvDonateSmallPrice);
        // Each donation size is bound in the same order: container, title, price line, price,
        // purchased icon.
        ivDonateSmallPurchased = root.findViewById(R.id.ivDonateSmallPurchased);
        llDonateMedium = root.findViewById(R.id.llDonateMedium);
        tvDonateMediumTitle = root.findViewById(R.id.tvDonateMediumTitle);
        tvDonateMediumPriceLine = root.findViewById(R.id.tvDonateMediumPriceLine);
        tvDonateMediumPrice = root.findViewById(R.id.tvDonateMediumPrice);
        ivDonateMediumPurchased = root.findViewById(R.id.ivDonateMediumPurchased);
        llDonateLarge = root.findViewById(R.id.llDonateLarge);
        tvDonateLargeTitle = root.findViewById(R.id.tvDonateLargeTitle);
        tvDonateLargePriceLine = root.findViewById(R.id.tvDonateLargePriceLine);
        tvDonateLargePrice = root.findViewById(R.id.tvDonateLargePrice);
        ivDonateLargePurchased = root.findViewById(R.id.ivDonateLargePurchased);
        llDonateXl = root.findViewById(R.id.llDonateXl);
        tvDonateXlTitle = root.findViewById(R.id.tvDonateXlTitle);
        tvDonateXlPriceLine = root.findViewById(R.id.tvDonateXlPriceLine);
        tvDonateXlPrice = root.findViewById(R.id.tvDonateXlPrice);
        ivDonateXlPurchased = root.findViewById(R.id.ivDonateXlPurchased);
        llDonateXxl = root.findViewById(R.id.llDonateXxl);
        tvDonateXxlTitle = root.findViewById(R.id.tvDonateXxlTitle);
        tvDonateXxlPriceLine = root.findViewById(R.id.tvDonateXxlPriceLine);
        tvDonateXxlPrice = root.findViewById(R.id.tvDonateXxlPrice);
        ivDonateXxlPurchased = root.findViewById(R.id.ivDonateXxlPurchased);
        // Unlike the donation sizes, the remove-ads entry has no price line.
        llRemoveAds = root.findViewById(R.id.llRemoveAds);
        tvRemoveAdsTitle = root.findViewById(R.id.tvRemoveAdsTitle);
        tvRemoveAdsPrice = root.findViewById(R.id.tvRemoveAdsPrice);
        ivRemoveAdsPurchased = root.findViewById(R.id.ivRemoveAdsPurchased);
    }

    public View getRoot() {
        return root;
    }

    public static DonateDialogBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the dialog root is not attached and its layout attributes
        // are not resolved against a parent until it is added somewhere.
        return new DonateDialogBinding(inflater.inflate(R.layout.donate_dialog, null, false));
    }
}
