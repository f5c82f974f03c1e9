/*
 * Holds the app's UI, purchase and terms strings for 13 languages in read-only Kotlin maps and
 * resolves a language code plus key to display text. LANGUAGES lists the supported codes with
 * their native names. defaultLanguage picks the device language when it is one of those codes and
 * otherwise English. tr searches three registries keyed by language code (TABLES, then PAY, then
 * TERMS), then the English UI table, and finally returns the key itself, formatting the result
 * with any arguments. The maps are built once when the object is first touched and are never
 * changed, so callers share only fixed data.
 */
package uk.co.velletro.ftpclient.ui

import java.util.Locale

/**
 * In-file UI strings per language; English is the fallback.
 */
object Lang {
    /**
     * Pairs of language code and the language's own name, in display order. defaultLanguage
     * accepts a system language only if its code appears here, so a code listed here should also
     * be a key in TABLES, PAY and TERMS. Each of the 13 codes currently is. If a code were listed
     * without tables, tr would fall through to the English UI table for it.
     */
    val LANGUAGES = listOf(
        "en" to "English",
        "zh" to "简体中文",
        "es" to "Español",
        "fr" to "Français",
        "de" to "Deutsch",
        "it" to "Italiano",
        "pt" to "Português",
        "ru" to "Русский",
        "ja" to "日本語",
        "ko" to "한국어",
        "ar" to "العربية",
        "hi" to "हिन्दी",
        "tr" to "Türkçe",
    )

    /**
     * English UI table and the last table tr checks before returning the raw key, so a UI key
     * added here still renders in every language that lacks it. Placeholders are Java format
     * specifiers filled in order from tr's args. activation_count needs two ints, download_n and
     * delete_n one int, and compare_result and status one string. Every translation of a key has
     * to keep the same number and kinds of specifiers, because tr passes the same args whatever
     * the language.
     */
    private val EN = mapOf(
        "activation_count" to "Activations: %d/%d",
        "deactivate" to "Deactivate this device", "deactivate_confirm" to "Release this device's activation slot? This app returns to trial/purchase state and you would need the code again to reactivate.",
        "cancel" to "Cancel",
        "tab_files" to "Files", "tab_log" to "Log", "tab_settings" to "Settings",
        "host" to "Host", "port" to "Port", "username" to "Username",
        "password" to "Password", "ftps_explicit" to "FTPS (explicit TLS)",
        "connect" to "Connect", "disconnect" to "Disconnect",
        "up" to "Up", "refresh" to "Refresh", "empty" to "(empty)", "not_connected" to "(not connected)",
        "upload" to "Upload…", "compare" to "Compare", "select_all" to "Select all",
        "clear_sel" to "Clear", "download_n" to "Download (%d)", "delete_n" to "Delete (%d)",
        "log" to "Log", "compare_result" to "Compare: %s",
        "no_diffs" to "(no differences)", "close" to "Close",
        "download_folder" to "Download folder", "app_folder_default" to "(public Download)",
        "change_folder" to "Change folder…", "status" to "Status: %s",
        "language" to "Language", "app_version" to "Version",
    )

    /**
     * Chinese UI table. Full-width punctuation and brackets surround the placeholders, but the
     * specifiers themselves stay ASCII %d and %s, which String.format needs to recognise them. For
     * example, tr("zh", "download_n", 4) gives "下载（4）".
     */
    private val ZH = mapOf(
        "activation_count" to "激活数量：%d/%d",
        "deactivate" to "解除本机激活", "deactivate_confirm" to "确定解除本机的激活？应用将回到试用/购买状态，重新激活需要再输激活码。",
        "cancel" to "取消",
        "tab_files" to "文件", "tab_log" to "日志", "tab_settings" to "设置",
        "host" to "主机", "port" to "端口", "username" to "用户名",
        "password" to "口令", "ftps_explicit" to "FTPS（显式 TLS）",
        "connect" to "连接", "disconnect" to "断开",
        "up" to "上级", "refresh" to "刷新", "empty" to "（空）", "not_connected" to "（未连接）",
        "upload" to "上传…", "compare" to "对比", "select_all" to "全选",
        "clear_sel" to "清空", "download_n" to "下载（%d）", "delete_n" to "删除（%d）",
        "log" to "日志", "compare_result" to "对比：%s",
        "no_diffs" to "（无差异）", "close" to "关闭",
        "download_folder" to "下载目录", "app_folder_default" to "（公共 Download 目录）",
        "change_folder" to "更改目录…", "status" to "状态：%s",
        "language" to "语言", "app_version" to "版本",
    )

    /**
     * Spanish UI table. A key left out here is not an error: tr tries the Spanish purchase and
     * terms maps, then the English UI text, so the screen shows English for that one item.
     */
    private val ES = mapOf(
        "activation_count" to "Activaciones: %d/%d",
        "deactivate" to "Desactivar este dispositivo", "deactivate_confirm" to "¿Liberar el espacio de activación de este dispositivo? La aplicación volverá al estado de prueba/compra y necesitará el código de nuevo.",
        "cancel" to "Cancelar",
        "tab_files" to "Archivos", "tab_log" to "Registro", "tab_settings" to "Ajustes",
        "host" to "Servidor", "port" to "Puerto", "username" to "Usuario",
        "password" to "Contraseña", "ftps_explicit" to "FTPS (TLS explícito)",
        "connect" to "Conectar", "disconnect" to "Desconectar",
        "up" to "Subir", "refresh" to "Actualizar", "empty" to "(vacío)", "not_connected" to "(sin conexión)",
        "upload" to "Subir archivo…", "compare" to "Comparar", "select_all" to "Seleccionar todo",
        "clear_sel" to "Limpiar", "download_n" to "Descargar (%d)", "delete_n" to "Eliminar (%d)",
        "log" to "Registro", "compare_result" to "Comparación: %s",
        "no_diffs" to "(sin diferencias)", "close" to "Cerrar",
        "download_folder" to "Carpeta de descarga", "app_folder_default" to "(carpeta pública Descargas)",
        "change_folder" to "Cambiar carpeta…", "status" to "Estado: %s",
        "language" to "Idioma", "app_version" to "Versión",
    )

    /**
     * French UI table. Both straight and typographic apostrophes appear inside ordinary
     * double-quoted literals and need no escaping. The space before the colon in compare_result
     * and status is kept exactly, since String.format copies non-specifier text unchanged.
     */
    private val FR = mapOf(
        "activation_count" to "Activations : %d/%d",
        "deactivate" to "Désactiver cet appareil", "deactivate_confirm" to "Libérer l’espace d’activation de cet appareil ? L’application reviendra à l’état d’essai/achat et le code sera nécessaire pour réactiver.",
        "cancel" to "Annuler",
        "tab_files" to "Fichiers", "tab_log" to "Journal", "tab_settings" to "Paramètres",
        "host" to "Hôte", "port" to "Port", "username" to "Nom d'utilisateur",
        "password" to "Mot de passe", "ftps_explicit" to "FTPS (TLS explicite)",
        "connect" to "Connecter", "disconnect" to "Déconnecter",
        "up" to "Monter", "refresh" to "Actualiser", "empty" to "(vide)", "not_connected" to "(non connecté)",
        "upload" to "Envoyer…", "compare" to "Comparer", "select_all" to "Tout sélectionner",
        "clear_sel" to "Effacer", "download_n" to "Télécharger (%d)", "delete_n" to "Supprimer (%d)",
        "log" to "Journal", "compare_result" to "Comparaison : %s",
        "no_diffs" to "(aucune différence)", "close" to "Fermer",
        "download_folder" to "Dossier de téléchargement", "app_folder_default" to "(dossier public Téléchargements)",
        "change_folder" to "Changer de dossier…", "status" to "État : %s",
        "language" to "Langue", "app_version" to "Version",
    )

    /**
     * German UI table. mapOf keeps the last value when a key is repeated, so a duplicated key here
     * would silently replace the earlier translation rather than fail at build or run time.
     */
    private val DE = mapOf(
        "activation_count" to "Aktivierungen: %d/%d",
        "deactivate" to "Dieses Gerät deaktivieren", "deactivate_confirm" to "Den Aktivierungsplatz dieses Geräts freigeben? Die App kehrt in den Test-/Kaufzustand zurück; für die Reaktivierung ist erneut ein Code nötig.",
        "cancel" to "Abbrechen",
        "tab_files" to "Dateien", "tab_log" to "Protokoll", "tab_settings" to "Einstellungen",
        "host" to "Host", "port" to "Port", "username" to "Benutzername",
        "password" to "Passwort", "ftps_explicit" to "FTPS (explizites TLS)",
        "connect" to "Verbinden", "disconnect" to "Trennen",
        "up" to "Nach oben", "refresh" to "Aktualisieren", "empty" to "(leer)", "not_connected" to "(nicht verbunden)",
        "upload" to "Hochladen…", "compare" to "Vergleichen", "select_all" to "Alle auswählen",
        "clear_sel" to "Leeren", "download_n" to "Herunterladen (%d)", "delete_n" to "Löschen (%d)",
        "log" to "Protokoll", "compare_result" to "Vergleich: %s",
        "no_diffs" to "(keine Unterschiede)", "close" to "Schließen",
        "download_folder" to "Zielordner", "app_folder_default" to "(öffentlicher Download-Ordner)",
        "change_folder" to "Ordner ändern…", "status" to "Status: %s",
        "language" to "Sprache", "app_version" to "Version",
    )

    /**
     * Italian UI table. Worked example: tr("it", "delete_n", 3) finds "Elimina (%d)" in TABLES and
     * formats it to "Elimina (3)". tr("it", "delete_n") with no args returns the literal "Elimina
     * (%d)", because formatting only runs when args are given.
     */
    private val IT = mapOf(
        "activation_count" to "Attivazioni: %d/%d",
        "deactivate" to "Disattiva questo dispositivo", "deactivate_confirm" to "Rilasciare lo spazio di attivazione di questo dispositivo? L’app tornerà allo stato di prova/acquisto e servirà di nuovo il codice.",
        "cancel" to "Annulla",
        "tab_files" to "File", "tab_log" to "Registro", "tab_settings" to "Impostazioni",
        "host" to "Host", "port" to "Porta", "username" to "Nome utente",
        "password" to "Password", "ftps_explicit" to "FTPS (TLS esplicito)",
        "connect" to "Connetti", "disconnect" to "Disconnetti",
        "up" to "Livello superiore", "refresh" to "Aggiorna", "empty" to "(vuoto)", "not_connected" to "(non connesso)",
        "upload" to "Carica…", "compare" to "Confronta", "select_all" to "Seleziona tutto",
        "clear_sel" to "Cancella", "download_n" to "Scarica (%d)", "delete_n" to "Elimina (%d)",
        "log" to "Registro", "compare_result" to "Confronto: %s",
        "no_diffs" to "(nessuna differenza)", "close" to "Chiudi",
        "download_folder" to "Cartella di download", "app_folder_default" to "(cartella Download pubblica)",
        "change_folder" to "Cambia cartella…", "status" to "Stato: %s",
        "language" to "Lingua", "app_version" to "Versione",
    )

    /**
     * Portuguese UI table. Its pairs are wrapped across lines differently from the other tables,
     * but layout has no effect because only the key strings decide which value tr returns.
     */
    private val PT = mapOf(
        "activation_count" to "Ativações: %d/%d",
        "deactivate" to "Desativar este dispositivo", "deactivate_confirm" to "Libertar o espaço de ativação deste dispositivo? A aplicação voltará ao estado de teste/compra e o código será necessário novamente.",
        "cancel" to "Cancelar", "tab_files" to "Arquivos", "tab_log" to "Registro",
        "tab_settings" to "Configurações", "host" to "Servidor", "port" to "Porta",
        "username" to "Nome de usuário", "password" to "Senha", "ftps_explicit" to "FTPS (TLS explícito)",
        "connect" to "Conectar", "disconnect" to "Desconectar", "up" to "Acima",
        "refresh" to "Atualizar", "empty" to "(vazio)", "not_connected" to "(não conectado)",
        "upload" to "Enviar…", "compare" to "Comparar", "select_all" to "Selecionar tudo",
        "clear_sel" to "Limpar", "download_n" to "Baixar (%d)", "delete_n" to "Excluir (%d)",
        "log" to "Registro", "compare_result" to "Comparação: %s",
        "no_diffs" to "(sem diferenças)", "close" to "Fechar",
        "download_folder" to "Pasta de download", "app_folder_default" to "(pasta pública Downloads)",
        "change_folder" to "Alterar pasta…", "status" to "Status: %s",
        "language" to "Idioma", "app_version" to "Versão",
    )

    /**
     * Russian UI table. Worked example: tr("ru", "activation_count", 2, 5) fills both %d in
     * argument order and yields "Активаций: 2/5". Passing only one argument would make
     * String.format throw a missing-argument exception instead of returning text.
     */
    private val RU = mapOf(
        "activation_count" to "Активаций: %d/%d",
        "deactivate" to "Деактивировать это устройство", "deactivate_confirm" to "Освободить слот активации этого устройства? Приложение вернётся в состояние триал/покупка, для повторной активации понадобится код.",
        "cancel" to "Отмена",
        "tab_files" to "Файлы", "tab_log" to "Журнал", "tab_settings" to "Настройки",
        "host" to "Хост", "port" to "Порт", "username" to "Имя пользователя", "password" to "Пароль",
        "ftps_explicit" to "FTPS (явный TLS)", "connect" to "Подключиться", "disconnect" to "Отключиться",
        "up" to "Вверх", "refresh" to "Обновить", "empty" to "(пусто)", "not_connected" to "(нет подключения)",
        "upload" to "Загрузить…", "compare" to "Сравнить", "select_all" to "Выбрать все",
        "clear_sel" to "Очистить", "download_n" to "Скачать (%d)", "delete_n" to "Удалить (%d)",
        "log" to "Журнал", "compare_result" to "Сравнение: %s",
        "no_diffs" to "(без различий)", "close" to "Закрыть",
        "download_folder" to "Папка загрузки", "app_folder_default" to "(общая папка Download)",
        "change_folder" to "Изменить папку…", "status" to "Статус: %s",
        "language" to "Язык", "app_version" to "Версия",
    )

    /**
     * Japanese UI table. It mixes full-width brackets (empty, not_connected) and half-width ones
     * (download_n, delete_n), and tr returns each exactly as stored.
     */
    private val JA = mapOf(
        "activation_count" to "アクティベーション: %d/%d",
        "deactivate" to "このデバイスを解除", "deactivate_confirm" to "このデバイスのアクティベーション枠を解放しますか？アプリは体験版/購入状態に戻り、再有効化にはコードが必要になります。",
        "cancel" to "キャンセル",
        "tab_files" to "ファイル", "tab_log" to "ログ", "tab_settings" to "設定",
        "host" to "ホスト", "port" to "ポート", "username" to "ユーザー名",
        "password" to "パスワード", "ftps_explicit" to "FTPS（明示的 TLS）",
        "connect" to "接続", "disconnect" to "切断",
        "up" to "親フォルダー", "refresh" to "更新", "empty" to "（空）", "not_connected" to "（未接続）",
        "upload" to "アップロード…", "compare" to "比較", "select_all" to "すべて選択", "clear_sel" to "クリア",
        "download_n" to "ダウンロード (%d)", "delete_n" to "削除 (%d)", "log" to "ログ",
        "compare_result" to "比較: %s", "no_diffs" to "（違いなし）", "close" to "閉じる",
        "download_folder" to "保存フォルダー", "app_folder_default" to "（公開 Download フォルダー）",
        "change_folder" to "フォルダーを変更…", "status" to "ステータス: %s",
        "language" to "言語", "app_version" to "バージョン",
    )

    /**
     * Korean UI table. Each key maps to a single fixed string, and tr does no plural or
     * grammatical selection, so the same wording is used for every count passed in.
     */
    private val KO = mapOf(
        "activation_count" to "활성화: %d/%d",
        "deactivate" to "이 기기 활성화 해제", "deactivate_confirm" to "이 기기의 활성화 슬롯을 해제할까요? 앱이 체험/구매 상태로 돌아가며 재활성화에 코드가 다시 필요합니다.",
        "cancel" to "취소",
        "tab_files" to "파일", "tab_log" to "로그", "tab_settings" to "설정",
        "host" to "호스트", "port" to "포트", "username" to "사용자 이름", "password" to "비밀번호",
        "ftps_explicit" to "FTPS (명시적 TLS)", "connect" to "연결", "disconnect" to "연결 해제",
        "up" to "상위 폴더", "refresh" to "새로고침", "empty" to "(비어 있음)", "not_connected" to "(연결되지 않음)",
        "upload" to "업로드…", "compare" to "비교", "select_all" to "모두 선택", "clear_sel" to "지우기",
        "download_n" to "다운로드 (%d)", "delete_n" to "삭제 (%d)", "log" to "로그",
        "compare_result" to "비교: %s", "no_diffs" to "(차이 없음)", "close" to "닫기",
        "download_folder" to "다운로드 폴더", "app_folder_default" to "(공용 Download 폴더)",
        "change_folder" to "폴더 변경…", "status" to "상태: %s",
        "language" to "언어", "app_version" to "버전",
    )

    /**
     * Arabic UI table. The text is right-to-left and stored in logical character order.
     * String.format replaces %d and %s in place without reordering anything, so activation_count
     * still receives its two ints in the same order as every other language.
     */
    private val AR = mapOf(
        "activation_count" to "التنشيط: %d/%d",
        "deactivate" to "إلغاء تنشيط هذا الجهاز", "deactivate_confirm" to "هل تريد تحرير مساحة تنشيط هذا الجهاز؟ سيعود التطبيق إلى حالة التجربة/الشراء وستحتاج إلى الرمز لإعادة التنشيط.",
        "cancel" to "إلغاء",
        "tab_files" to "ملفات", "tab_log" to "السجل", "tab_settings" to "الإعدادات",
        "host" to "المضيف", "port" to "المنفذ", "username" to "اسم المستخدم",
        "password" to "كلمة المرور", "ftps_explicit" to "FTPS (TLS صريح)",
        "connect" to "اتصال", "disconnect" to "قطع الاتصال",
        "up" to "للأعلى", "refresh" to "تحديث", "empty" to "(فارغ)", "not_connected" to "(غير متصل)",
        "upload" to "رفع…", "compare" to "مقارنة", "select_all" to "تحديد الكل", "clear_sel" to "مسح",
        "download_n" to "تنزيل (%d)", "delete_n" to "حذف (%d)", "log" to "السجل",
        "compare_result" to "المقارنة: %s", "no_diffs" to "(لا فروقات)", "close" to "إغلاق",
        "download_folder" to "مجلد التنزيل", "app_folder_default" to "(مجلد التنزيلات العام)",
        "change_folder" to "تغيير المجلد…", "status" to "الحالة: %s",
        "language" to "اللغة", "app_version" to "الإصدار",
    )

    /**
     * Hindi UI table. Like the others it is reached through TABLES under the code "hi", which must
     * match the LANGUAGES entry exactly, since lookups compare codes as plain strings.
     */
    private val HI = mapOf(
        "activation_count" to "सक्रियण: %d/%d",
        "deactivate" to "इस डिवाइस को निष्क्रिय करें", "deactivate_confirm" to "क्या इस डिवाइस का सक्रियण स्थान छोड़ें? ऐप परीक्षण/खरीद स्थिति में लौट जाएगा और पुनःसक्रियण हेतु कोड फिर चाहिए होगा।",
        "cancel" to "रद्द करें",
        "tab_files" to "फ़ाइलें", "tab_log" to "लॉग", "tab_settings" to "सेटिंग्स",
        "host" to "होस्ट", "port" to "पोर्ट", "username" to "उपयोगकर्ता नाम",
        "password" to "पासवर्ड", "ftps_explicit" to "FTPS (स्पष्ट TLS)",
        "connect" to "कनेक्ट करें", "disconnect" to "डिस्कनेक्ट करें",
        "up" to "ऊपर", "refresh" to "रीफ़्रेश", "empty" to "(खाली)", "not_connected" to "(कनेक्ट नहीं)",
        "upload" to "अपलोड…", "compare" to "तुलना", "select_all" to "सभी चुनें",
        "clear_sel" to "साफ़ करें", "download_n" to "डाउनलोड (%d)", "delete_n" to "हटाएँ (%d)",
        "log" to "लॉग", "compare_result" to "तुलना: %s", "no_diffs" to "(कोई अंतर नहीं)", "close" to "बंद करें",
        "download_folder" to "डाउनलोड फ़ोल्डर", "app_folder_default" to "(सार्वजनिक Download फ़ोल्डर)",
        "change_folder" to "फ़ोल्डर बदलें…", "status" to "स्थिति: %s",
        "language" to "भाषा", "app_version" to "संस्करण",
    )

    /**
     * Turkish UI table. The property name TR and the function tr differ only in case, and Kotlin
     * treats them as separate identifiers, so they do not clash.
     */
    private val TR = mapOf(
        "activation_count" to "Etkinleştirmeler: %d/%d",
        "deactivate" to "Bu cihazı devre dışı bırak", "deactivate_confirm" to "Bu cihazın etkinleştirme alanı serbest bırakılsın mı? Uygulama deneme/satın alma durumuna döner ve yeniden etkinleştirme için kod tekrar gerekir.",
        "cancel" to "İptal",
        "tab_files" to "Dosyalar", "tab_log" to "Günlük", "tab_settings" to "Ayarlar",
        "host" to "Sunucu", "port" to "Port", "username" to "Kullanıcı adı",
        "password" to "Parola", "ftps_explicit" to "FTPS (açık TLS)",
        "connect" to "Bağlan", "disconnect" to "Bağlantıyı Kes",
        "up" to "Üst klasör", "refresh" to "Yenile", "empty" to "(boş)", "not_connected" to "(bağlı değil)",
        "upload" to "Yükle…", "compare" to "Karşılaştır", "select_all" to "Tümünü seç",
        "clear_sel" to "Temizle", "download_n" to "İndir (%d)", "delete_n" to "Sil (%d)",
        "log" to "Günlük", "compare_result" to "Karşılaştırma: %s", "no_diffs" to "(fark yok)", "close" to "Kapat",
        "download_folder" to "İndirme klasörü", "app_folder_default" to "(genel İndirilenler klasörü)",
        "change_folder" to "Klasör değiştir…", "status" to "Durum: %s",
        "language" to "Dil", "app_version" to "Sürüm",
    )

    /** In-app purchase strings (EN fallback + all 13). */
    private val EN_PAY = mapOf(
        "trial_left" to "Trial: %d days left",
        "trial_over" to "Your free trial has ended",
        "trial_over_body" to "To keep using the app, buy a licence. After purchase you will receive an activation code by email.",
        "buy_now" to "Buy now", "buy_license" to "Buy licence",
        "have_code" to "Already have an activation code?",
        "email" to "Email", "code" to "Activation code", "activate" to "Activate",
        "activating" to "Activating…", "activate_ok" to "Activated — thank you!",
        "activate_fail" to "Activation failed: %s", "exit_app" to "Exit",
    )
    /**
     * Chinese purchase strings, reached only through PAY in tr's second lookup step. If the same
     * key were ever added to ZH, the ZH value would win because TABLES is checked first.
     */
    private val ZH_PAY = mapOf(
        "trial_left" to "试用剩余 %d 天", "trial_over" to "免费试用已结束",
        "trial_over_body" to "如需继续使用，请购买授权。购买后您将收到一封含激活码的邮件。",
        "buy_now" to "立即购买", "buy_license" to "购买授权",
        "have_code" to "已有激活码？", "email" to "邮箱", "code" to "激活码",
        "activate" to "激活", "activating" to "正在激活…", "activate_ok" to "激活成功，感谢购买！",
        "activate_fail" to "激活失败：%s", "exit_app" to "退出",
    )
    /**
     * Spanish purchase strings. Worked example: tr("es", "trial_left", 7) misses TABLES["es"],
     * finds "Período de prueba: %d días restantes" in PAY["es"], and returns "Período de prueba: 7
     * días restantes".
     */
    private val ES_PAY = mapOf(
        "trial_left" to "Período de prueba: %d días restantes", "trial_over" to "Su prueba gratuita ha terminado",
        "trial_over_body" to "Para seguir usando la aplicación, compre una licencia. Tras la compra recibirá un código de activación por correo electrónico.",
        "buy_now" to "Comprar ahora", "buy_license" to "Comprar licencia",
        "have_code" to "¿Ya tiene un código de activación?", "email" to "Correo electrónico",
        "code" to "Código de activación", "activate" to "Activar", "activating" to "Activando…",
        "activate_ok" to "Activado. ¡Gracias!", "activate_fail" to "Error de activación: %s", "exit_app" to "Salir",
    )
    /**
     * French purchase strings. activate_fail takes one %s, so the caller's message is inserted
     * after the French colon and space as given.
     */
    private val FR_PAY = mapOf(
        "trial_left" to "Essai : %d jours restants", "trial_over" to "Votre essai gratuit est terminé",
        "trial_over_body" to "Pour continuer à utiliser l'application, achetez une licence. Après l'achat, vous recevrez un code d'activation par e-mail.",
        "buy_now" to "Acheter", "buy_license" to "Acheter une licence",
        "have_code" to "Vous avez déjà un code d'activation ?", "email" to "Adresse e-mail",
        "code" to "Code d'activation", "activate" to "Activer", "activating" to "Activation…",
        "activate_ok" to "Activé. Merci !", "activate_fail" to "Échec de l'activation : %s", "exit_app" to "Quitter",
    )
    /**
     * German purchase strings. trial_left expects one integer; passing a String there would make
     * String.format throw an IllegalFormatConversionException.
     */
    private val DE_PAY = mapOf(
        "trial_left" to "Testphase: noch %d Tage", "trial_over" to "Ihre kostenlose Testphase ist beendet",
        "trial_over_body" to "Um die App weiter zu nutzen, erwerben Sie eine Lizenz. Nach dem Kauf erhalten Sie einen Aktivierungscode per E-Mail.",
        "buy_now" to "Jetzt kaufen", "buy_license" to "Lizenz kaufen",
        "have_code" to "Bereits einen Aktivierungscode?", "email" to "E-Mail",
        "code" to "Aktivierungscode", "activate" to "Aktivieren", "activating" to "Wird aktiviert…",
        "activate_ok" to "Aktiviert – vielen Dank!", "activate_fail" to "Aktivierung fehlgeschlagen: %s", "exit_app" to "Beenden",
    )
    /**
     * Italian purchase strings. Keys without placeholders, such as buy_now, are returned
     * unformatted when tr gets no args. Extra args would be ignored, because the formatter
     * tolerates unused arguments.
     */
    private val IT_PAY = mapOf(
        "trial_left" to "Prova: %d giorni rimanenti", "trial_over" to "La tua prova gratuita è terminata",
        "trial_over_body" to "Per continuare a usare l'app, acquista una licenza. Dopo l'acquisto riceverai un codice di attivazione via e-mail.",
        "buy_now" to "Acquista ora", "buy_license" to "Acquista licenza",
        "have_code" to "Hai già un codice di attivazione?", "email" to "E-mail",
        "code" to "Codice di attivazione", "activate" to "Attiva", "activating" to "Attivazione…",
        "activate_ok" to "Attivato. Grazie!", "activate_fail" to "Attivazione fallita: %s", "exit_app" to "Esci",
    )
    /**
     * Portuguese purchase strings. The same key set as the other purchase maps lets tr resolve any
     * purchase key for "pt" in its second step without reaching the fallbacks.
     */
    private val PT_PAY = mapOf(
        "trial_left" to "Período experimental: %d dias restantes", "trial_over" to "Seu teste gratuito terminou",
        "trial_over_body" to "Para continuar usando o aplicativo, compre uma licença. Após a compra, você receberá um código de ativação por e-mail.",
        "buy_now" to "Comprar agora", "buy_license" to "Comprar licença",
        "have_code" to "Já tem um código de ativação?", "email" to "E-mail",
        "code" to "Código de ativação", "activate" to "Ativar", "activating" to "Ativando…",
        "activate_ok" to "Ativado. Obrigado!", "activate_fail" to "Falha na ativação: %s", "exit_app" to "Sair",
    )
    /**
     * Russian purchase strings. trial_left uses one abbreviated form for every number, since tr
     * selects a single string per key regardless of the count it formats.
     */
    private val RU_PAY = mapOf(
        "trial_left" to "Пробный период: осталось %d дн.", "trial_over" to "Пробный период завершён",
        "trial_over_body" to "Чтобы продолжить использование приложения, приобретите лицензию. После покупки вы получите код активации по электронной почте.",
        "buy_now" to "Купить", "buy_license" to "Купить лицензию",
        "have_code" to "Уже есть код активации?", "email" to "Электронная почта",
        "code" to "Код активации", "activate" to "Активировать", "activating" to "Активация…",
        "activate_ok" to "Активировано. Спасибо!", "activate_fail" to "Ошибка активации: %s", "exit_app" to "Выход",
    )
    /**
     * Japanese purchase strings. The %d in trial_left has no surrounding spaces, so 3 renders
     * directly between the characters around it.
     */
    private val JA_PAY = mapOf(
        "trial_left" to "体験版：残り%d日", "trial_over" to "無料トライアルは終了しました",
        "trial_over_body" to "使い続けるにはライセンスを購入してください。購入後、アクティベーションコードをメールでお送りします。",
        "buy_now" to "購入する", "buy_license" to "ライセンスを購入",
        "have_code" to "アクティベーションコードはお手元にありますか？", "email" to "メール",
        "code" to "アクティベーションコード", "activate" to "有効化", "activating" to "有効化中…",
        "activate_ok" to "有効化しました。ありがとうございます！", "activate_fail" to "有効化に失敗しました: %s", "exit_app" to "終了",
    )
    /**
     * Korean purchase strings. Like every purchase map, it is only reachable through the PAY
     * registry, so the map is unused unless its code is listed there.
     */
    private val KO_PAY = mapOf(
        "trial_left" to "체험판: %d일 남음", "trial_over" to "무료 체험이 종료되었습니다",
        "trial_over_body" to "계속 사용하려면 라이선스를 구매하세요. 구매 후 이메일로 활성화 코드가 발송됩니다.",
        "buy_now" to "구매하기", "buy_license" to "라이선스 구매",
        "have_code" to "이미 활성화 코드가 있으신가요?", "email" to "이메일",
        "code" to "활성화 코드", "activate" to "활성화", "activating" to "활성화 중…",
        "activate_ok" to "활성화되었습니다. 감사합니다!", "activate_fail" to "활성화 실패: %s", "exit_app" to "종료",
    )
    /**
     * Arabic purchase strings, stored in logical right-to-left order. The single %d in trial_left
     * and %s in activate_fail are substituted without changing the surrounding text order.
     */
    private val AR_PAY = mapOf(
        "trial_left" to "التجربة: بقي %d يومًا", "trial_over" to "انتهت تجربتك المجانية",
        "trial_over_body" to "للاستمرار في استخدام التطبيق، اشترِ رخصة. بعد الشراء ستصلك رسالة بريد إلكتروني تحتوي على رمز التنشيط.",
        "buy_now" to "اشترِ الآن", "buy_license" to "شراء الترخيص",
        "have_code" to "هل لديك رمز تنشيط؟", "email" to "البريد الإلكتروني",
        "code" to "رمز التنشيط", "activate" to "تنشيط", "activating" to "جارٍ التنشيط…",
        "activate_ok" to "تم التنشيط. شكرًا لك!", "activate_fail" to "فشل التنشيط: %s", "exit_app" to "خروج",
    )
    /**
     * Hindi purchase strings. activate_fail places the caller's message after the colon; a message
     * containing % signs is inserted as-is, because only the format string is parsed.
     */
    private val HI_PAY = mapOf(
        "trial_left" to "परीक्षण: %d दिन शेष", "trial_over" to "आपका निःशुल्क परीक्षण समाप्त हो गया",
        "trial_over_body" to "ऐप का उपयोग जारी रखने के लिए लाइसेंस खरीदें। खरीद के बाद आपको ईमेल से एक्टिवेशन कोड भेजा जाएगा।",
        "buy_now" to "अभी खरीदें", "buy_license" to "लाइसेंस खरीदें",
        "have_code" to "क्या आपके पास पहले से एक्टिवेशन कोड है?", "email" to "ईमेल",
        "code" to "एक्टिवेशन कोड", "activate" to "सक्रिय करें", "activating" to "सक्रिय हो रहा है…",
        "activate_ok" to "सक्रिय हो गया — धन्यवाद!", "activate_fail" to "सक्रियन विफल: %s", "exit_app" to "बाहर निकलें",
    )
    /**
     * Turkish purchase strings. Worked example: tr("tr", "trial_left", 1) returns "Deneme: 1 gün
     * kaldı".
     */
    private val TR_PAY = mapOf(
        "trial_left" to "Deneme: %d gün kaldı", "trial_over" to "Ücretsiz deneme süreniz sona erdi",
        "trial_over_body" to "Uygulamayı kullanmaya devam etmek için bir lisans satın alın. Satın alma sonrası etkinleştirme kodu e-posta ile gönderilir.",
        "buy_now" to "Şimdi satın al", "buy_license" to "Lisans satın al",
        "have_code" to "Zaten bir etkinleştirme kodunuz var mı?", "email" to "E-posta",
        "code" to "Etkinleştirme kodu", "activate" to "Etkinleştir", "activating" to "Etkinleştiriliyor…",
        "activate_ok" to "Etkinleştirildi. Teşekkürler!", "activate_fail" to "Etkinleştirme başarısız: %s", "exit_app" to "Çıkış",
    )

    /**
     * Registry of purchase tables by language code, consulted second in tr after TABLES misses.
     * Its keys match the 13 LANGUAGES codes. A code missing here only skips this step.
     */
    private val PAY: Map<String, Map<String, String>> = mapOf(
        "en" to EN_PAY, "zh" to ZH_PAY, "es" to ES_PAY, "fr" to FR_PAY, "de" to DE_PAY,
        "it" to IT_PAY, "pt" to PT_PAY, "ru" to RU_PAY, "ja" to JA_PAY, "ko" to KO_PAY,
        "ar" to AR_PAY, "hi" to HI_PAY, "tr" to TR_PAY,
    )

    /**
     * Registry of UI tables by language code and tr's first lookup. Because it is checked before
     * PAY and TERMS, any key present in a UI table takes priority over the same key in the other
     * registries for that language.
     */
    private val TABLES: Map<String, Map<String, String>> = mapOf(
        "en" to EN, "zh" to ZH, "es" to ES, "fr" to FR, "de" to DE, "it" to IT,
        "pt" to PT, "ru" to RU, "ja" to JA, "ko" to KO, "ar" to AR, "hi" to HI, "tr" to TR,
    )

    /**
     * Returns the device's language code when the app supports it, otherwise "en". The result is
     * meant to be passed to tr as lang.
     */
    fun defaultLanguage(): String {
        // Locale.language is only the language part of the default locale, so regional variants
        // collapse onto one code. For example, a zh_TW or zh_CN device both give "zh", and pt_BR
        // gives "pt".
        val sys = Locale.getDefault().language
        // Matches only on the code half of each LANGUAGES pair. A device set to "nl", which is not
        // listed, falls back to "en".
        return if (LANGUAGES.any { it.first == sys }) sys else "en"
    }

    /** Terms/privacy strings per language: en, zh + 11 others. */
    private val TERMS: Map<String, Map<String, String>> = mapOf(
        "en" to mapOf(
            "terms_title" to "Terms & Privacy",
            "terms_agree" to "Agree & continue",
            "terms_refuse" to "Disagree",
        ),
        "zh" to mapOf(
            "terms_title" to "条款与隐私",
            "terms_agree" to "同意并继续",
            "terms_refuse" to "不同意",
        ),
        "es" to mapOf(
            "terms_title" to "Términos y privacidad",
            "terms_agree" to "Aceptar y continuar",
            "terms_refuse" to "No acepto",
        ),
        "fr" to mapOf(
            "terms_title" to "Conditions et confidentialité",
            "terms_agree" to "Accepter et continuer",
            "terms_refuse" to "Refuser",
        ),
        "de" to mapOf(
            "terms_title" to "Bedingungen & Datenschutz",
            "terms_agree" to "Akzeptieren und fortfahren",
            "terms_refuse" to "Ablehnen",
        ),
        "it" to mapOf(
            "terms_title" to "Termini e privacy",
            "terms_agree" to "Accetta e continua",
            "terms_refuse" to "Rifiuta",
        ),
        "pt" to mapOf(
            "terms_title" to "Termos e privacidade",
            "terms_agree" to "Aceitar e continuar",
            "terms_refuse" to "Recusar",
        ),
        "ru" to mapOf(
            "terms_title" to "Условия и конфиденциальность",
            "terms_agree" to "Принять и продолжить",
            "terms_refuse" to "Отклонить",
        ),
        "ja" to mapOf(
            "terms_title" to "規約とプライバシー",
            "terms_agree" to "同意して続行",
            "terms_refuse" to "同意しない",
        ),
        "ko" to mapOf(
            "terms_title" to "약관 및 개인정보",
            "terms_agree" to "동의하고 계속",
            "terms_refuse" to "동의 안 함",
        ),
        "ar" to mapOf(
            "terms_title" to "الشروط والخصوصية",
            "terms_agree" to "أوافق والمتابعة",
            "terms_refuse" to "غير موافق",
        ),
        "hi" to mapOf(
            "terms_title" to "नियम और गोपनीयता",
            "terms_agree" to "स्वीकार कर जारी रखें",
            "terms_refuse" to "स्वीकार नहीं",
        ),
        "tr" to mapOf(
            "terms_title" to "Şartlar ve Gizlilik",
            "terms_agree" to "Kabul et ve devam et",
            "terms_refuse" to "Reddet",
        ),
    )

    /** Looks the key up in the UI, purchase and terms tables, then English; falls back to the key itself. */
    fun tr(lang: String, key: String, vararg args: Any?): String {
        // The lookup runs as an elvis chain, so the first non-null value wins. The order is
        // TABLES, then PAY, then TERMS for the requested language, then the EN UI map, then the
        // key itself. Trace: tr("xx", "host") finds no "xx" entries, gets "Host" from EN, and
        // returns it. tr("de", "no_such") returns "no_such", so the result is never null.
        val s = TABLES[lang]?.get(key)
            ?: PAY[lang]?.get(key)
            ?: TERMS[lang]?.get(key)
            ?: EN[key]
            ?: key
        // Formatting happens only when args are supplied, so a bare lookup returns placeholders
        // untouched. String.format uses the JVM default locale. When the result is the key itself,
        // which has no specifiers, the args are simply ignored. Too few args for the specifiers,
        // or args of the wrong type, make String.format throw instead of returning text.
        return if (args.isEmpty()) s else String.format(s, *args)
    }
}
