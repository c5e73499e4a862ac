/*
 * Turns push data into notification objects. The enum maps numeric ids to types, and a static
 * table maps each type to a builder that constructs its notification class in one of two ways.
 * createFromPush checks the required keys, resolves the id to a type and hands the map to that
 * type's builder, while create gives a blank instance for a type. The table is filled once when
 * the class loads. The builder used for Message is picked at that moment from a remote-config
 * string, so the choice holds for the rest of the process.
 */
package com.symedex.bildkontakte.pushnotifications;

import android.util.SparseArray;

import com.symedex.bildkontakte.BildkontakteApp;

import java.util.HashMap;
import java.util.Map;

public class BildkontakteNotificationFactory {

    /**
     * Checked exception that createFromPush throws when the id matches no Type constant.
     */
    static class InvalidTypeException extends Exception {
        public InvalidTypeException() {
        }
    }

    /**
     * The numeric ids are what push data carries in its id field and what getIdBase shifts left by
     * 25. They are not contiguous, so ids such as 14 or 19 resolve to no type.
     */
    public enum Type {
        Message(1),
        FavoriteLogin(2),
        ProfileVisitorBasic(3),
        ProfileVisitorPremium(4),
        MatchBasic(5),
        MatchPremium(6),
        OpenMatch(7),
        BadgeCount(8),
        ConversationRead(9),
        ProfilePictureEnabled(10),
        FyberReward(11),
        ProfileActivated(12),
        GotAchievement(13),
        DailyLogin(18),
        ProfilePictureRejected(20),
        PlayStorePurchaseFulfilled(23),
        Purchase(24),
        PaymentHold(31),
        PaymentRecovered(32)
        ;

        /**
         * Package-visible so the base notification can read type.id when writing bundles and
         * computing id bases.
         */
        int id;

        Type(int id) {
            this.id = id;
        }

        /**
         * Reverse lookup from id to constant, built once from values(). A repeated id would leave
         * only the later constant.
         */
        private static final SparseArray<Type> BY_ID = new SparseArray<>();

        static {
            for (Type type : values()) {
                BY_ID.put(type.id, type);
            }
        }

        /**
         * SparseArray.get returns null for an id with no constant, and createFromPush turns that
         * into InvalidTypeException.
         */
        public static Type fromId(int id) {
            return BY_ID.get(id);
        }
    }

    /**
     * create makes an instance with only default field values. createFromMap builds one from push
     * data.
     */
    private interface Builder<T> {
        T create();

        T createFromMap(Map<String, String> data);
    }

    // Maps each notification type to the builder creating its notification class
    private static Map<Type, Builder<? extends BildkontakteNotification>> builders = new HashMap<Type, Builder<? extends BildkontakteNotification>>();

    static
    {
        // getApplicationInstance must already return the app with its remote config when this
        // class is first used. The value zusammenfassung selects the summary-only message class,
        // liste selects the list class, and any other value selects the plain MessageNotification.
        if (BildkontakteApp.getApplicationInstance().getRemoteConfig().getString("test_428_new_message_push_text").equals("zusammenfassung")) {
            builders.put(Type.Message, new Builder<MessageNotificationSummaryOnly>() {
                // A null returned here, unlike EMPTY, passes through createFromPush unchanged, so
                // callers must handle a null result. A non-numeric userId throws instead and ends
                // in EMPTY.
                public MessageNotificationSummaryOnly createFromMap(Map<String, String> data) {
                    // User 3 gets no message notifications
                    if (data.containsKey("userId") && (Integer.valueOf(data.get("userId")) == 3)) {
                        return null;
                    }
                    return new MessageNotificationSummaryOnly(data);
                }

                @Override
                public MessageNotificationSummaryOnly create() {
                    return new MessageNotificationSummaryOnly();
                }
            });
        } else if (BildkontakteApp.getApplicationInstance().getRemoteConfig().getString("test_428_new_message_push_text").equals("liste")) {
            builders.put(Type.Message, new Builder<MessageNotificationList>() {
                public MessageNotificationList createFromMap(Map<String, String> data) {
                    // User 3 gets no message notifications
                    if (data.containsKey("userId") && (Integer.valueOf(data.get("userId")) == 3)) {
                        return null;
                    }
                    return new MessageNotificationList(data);
                }

                @Override
                public MessageNotificationList create() {
                    return new MessageNotificationList();
                }
            });
        } else {
            // Default branch, also taken when the remote value is empty or unrecognised.
            builders.put(Type.Message, new Builder<MessageNotification>() {
                public MessageNotification createFromMap(Map<String, String> data) {
                    // User 3 gets no message notifications
                    if (data.containsKey("userId") && (Integer.valueOf(data.get("userId")) == 3)) {
                        return null;
                    }
                    return new MessageNotification(data);
                }

                @Override
                public MessageNotification create() {
                    return new MessageNotification();
                }
            });
        }

        // Basic and premium profile visitors share one class. The type stored in the notification
        // still tells them apart.
        builders.put(Type.ProfileVisitorBasic, new Builder<ProfileVisitorNotification>() {
            public ProfileVisitorNotification createFromMap(Map<String, String> data) {
                return new ProfileVisitorNotification(data);
            }

            @Override
            public ProfileVisitorNotification create() {
                return new ProfileVisitorNotification();
            }
        });
        builders.put(Type.ProfileVisitorPremium, new Builder<ProfileVisitorNotification>() {
            public ProfileVisitorNotification createFromMap(Map<String, String> data) {
                return new ProfileVisitorNotification(data);
            }

            @Override
            public ProfileVisitorNotification create() {
                return new ProfileVisitorNotification();
            }
        });
        builders.put(Type.FavoriteLogin, new Builder<FavoriteLoginNotification>() {
            public FavoriteLoginNotification createFromMap(Map<String, String> data) {
                return new FavoriteLoginNotification(data);
            }

            @Override
            public FavoriteLoginNotification create() {
                return new FavoriteLoginNotification();
            }
        });
        // Likewise, basic and premium matches both build MatchNotification.
        builders.put(Type.MatchBasic, new Builder<MatchNotification>() {
            public MatchNotification createFromMap(Map<String, String> data) {
                return new MatchNotification(data);
            }

            @Override
            public MatchNotification create() {
                return new MatchNotification();
            }
        });
        builders.put(Type.MatchPremium, new Builder<MatchNotification>() {
            public MatchNotification createFromMap(Map<String, String> data) {
                return new MatchNotification(data);
            }

            @Override
            public MatchNotification create() {
                return new MatchNotification();
            }
        });
        builders.put(Type.OpenMatch, new Builder<OpenMatchNotification>() {
            public OpenMatchNotification createFromMap(Map<String, String> data) {
                return new OpenMatchNotification(data);
            }

            @Override
            public OpenMatchNotification create() {
                return new OpenMatchNotification();
            }
        });
        // Each remaining entry maps a type to its class with no extra checks. With these entries
        // every constant of Type has a builder.
        builders.put(Type.BadgeCount, new Builder<BadgeCountNotification>() {
            public BadgeCountNotification createFromMap(Map<String, String> data) {
                return new BadgeCountNotification(data);
            }

            @Override
            public BadgeCountNotification create() {
                return new BadgeCountNotification();
            }
        });
        builders.put(Type.ConversationRead, new Builder<ConversationReadNotification>() {
            public ConversationReadNotification createFromMap(Map<String, String> data) {
                return new ConversationReadNotification(data);
            }

            @Override
            public ConversationReadNotification create() {
                return new ConversationReadNotification();
            }
        });
        builders.put(Type.ProfilePictureEnabled, new Builder<ProfilePictureEnabledNotification>() {
            public ProfilePictureEnabledNotification createFromMap(Map<String, String> data) {
                return new ProfilePictureEnabledNotification(data);
            }

            @Override
            public ProfilePictureEnabledNotification create() {
                return new ProfilePictureEnabledNotification();
            }
        });
        builders.put(Type.FyberReward, new Builder<FyberRewardNotification>() {
            public FyberRewardNotification createFromMap(Map<String, String> data) {
                return new FyberRewardNotification(data);
            }

            @Override
            public FyberRewardNotification create() {
                return new FyberRewardNotification();
            }
        });
        builders.put(Type.ProfileActivated, new Builder<ProfileActivatedNotification>() {
            public ProfileActivatedNotification createFromMap(Map<String, String> data) {
                return new ProfileActivatedNotification(data);
            }

            @Override
            public ProfileActivatedNotification create() {
                return new ProfileActivatedNotification();
            }
        });
        builders.put(Type.GotAchievement, new Builder<GotAchievementNotification>() {
            public GotAchievementNotification createFromMap(Map<String, String> data) {
                return new GotAchievementNotification(data);
            }

            @Override
            public GotAchievementNotification create() {
                return new GotAchievementNotification();
            }
        });
        builders.put(Type.DailyLogin, new Builder<DailyLoginNotification>() {
            public DailyLoginNotification createFromMap(Map<String, String> data) {
                return new DailyLoginNotification(data);
            }

            @Override
            public DailyLoginNotification create() {
                return new DailyLoginNotification();
            }
        });
        builders.put(Type.ProfilePictureRejected, new Builder<ProfilePictureRejectedNotification>() {
            public ProfilePictureRejectedNotification createFromMap(Map<String, String> data) {
                return new ProfilePictureRejectedNotification(data);
            }

            @Override
            public ProfilePictureRejectedNotification create() {
                return new ProfilePictureRejectedNotification();
            }
        });
        builders.put(Type.PlayStorePurchaseFulfilled, new Builder<PlayStorePurchaseFulfilledNotification>() {
            public PlayStorePurchaseFulfilledNotification createFromMap(Map<String, String> data) {
                return new PlayStorePurchaseFulfilledNotification(data);
            }

            @Override
            public PlayStorePurchaseFulfilledNotification create() {
                return new PlayStorePurchaseFulfilledNotification();
            }
        });
        builders.put(Type.Purchase, new Builder<PurchaseNotification>() {
            public PurchaseNotification createFromMap(Map<String, String> data) {
                return new PurchaseNotification(data);
            }

            @Override
            public PurchaseNotification create() {
                return new PurchaseNotification();
            }
        });
        builders.put(Type.PaymentHold, new Builder<PaymentHoldNotification>() {
            public PaymentHoldNotification createFromMap(Map<String, String> data) {
                return new PaymentHoldNotification(data);
            }

            @Override
            public PaymentHoldNotification create() {
                return new PaymentHoldNotification();
            }
        });
        builders.put(Type.PaymentRecovered, new Builder<PaymentRecoveredNotification>() {
            public PaymentRecoveredNotification createFromMap(Map<String, String> data) {
                return new PaymentRecoveredNotification(data);
            }

            @Override
            public PaymentRecoveredNotification create() {
                return new PaymentRecoveredNotification();
            }
        });
    }

    /**
     * A type with no builder, such as null, makes builders.get return null and the call throw.
     * That failure, like any constructor failure, is printed and replaced by the shared EMPTY
     * instance.
     */
    public static BildkontakteNotification create(Type type) {
        try {
            return builders.get(type).create();
        } catch (Exception e) {
            e.printStackTrace();
            return BildkontakteNotification.EMPTY;
        }
    }

    /**
     * Uses the same fallback as create. A map whose fields fail to parse, for instance one missing
     * userId for FavoriteLogin, yields EMPTY rather than an exception.
     */
    public static BildkontakteNotification createFromMap(Type type, Map<String, String> data) {
        try {
            return builders.get(type).createFromMap(data);
        } catch (Exception e) {
            e.printStackTrace();
            return BildkontakteNotification.EMPTY;
        }
    }

    /**
     * Only the three base keys are checked up front. Other keys a subclass needs are checked by
     * its own parsing, and a failure there falls back to EMPTY.
     */
    public static BildkontakteNotification createFromPush(Map<String, String> data) throws InvalidTypeException {
        if (!hasRequiredKeys(data)) {
            throw new IllegalArgumentException("missing keys in map");
        }
        // For example, id "8" resolves to BadgeCount and builds a BadgeCountNotification, while id
        // "99" gives null and InvalidTypeException. A non-numeric id throws NumberFormatException
        // from this line, uncaught.
        Type type = Type.fromId(Integer.valueOf(data.get("id")));

        if (type == null) {
            throw new InvalidTypeException();
        }

        return createFromMap(type, data);
    }

    /**
     * @param data map that will be passed to this factory
     * @return true if this map has the keys needed to create an instance
     */
    private static boolean hasRequiredKeys(Map<String, String> data) {
        // Only presence is tested. A present key with a null or malformed value still passes and
        // fails later during parsing.
        return data.containsKey("id") && data.containsKey("invisible") && data.containsKey("receiverUserId");
    }
}
